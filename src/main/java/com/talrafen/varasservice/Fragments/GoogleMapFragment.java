/*
 * Shows a tracked trip on a Google map and keeps it current by polling the server. onCreate builds
 * MapsUtils with a load listener. onCreateView wires the buttons and the child selector, then
 * initializes the map once permissions are granted; onMapReady stores the map and calls
 * refreshAndStart, which clears it and enters path mode. changeStateToPath either draws points
 * MapsUtils already holds or starts a Timer that calls getPoints every period milliseconds,
 * passing lastTime; each batch goes through addPointToMap to MapsUtils and advances lastTime and
 * lastTripID. Pushed points, gallery pictures, trip start and end, and page show and hide feed
 * into the same state, while the static packageBuyNeeded halts all requests after a
 * package-expired reply.
 */
package com.talrafen.varasservice.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.talrafen.fablist.FabItem;
import com.talrafen.fablist.FabItemClickListener;
import com.talrafen.fablist.FabList;
import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Helpers.ChildSelectFabListHelper;
import com.talrafen.varasservice.Helpers.MapsUtils;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.GalleryPic;
import com.talrafen.varasservice.Model.LocationInfo;
import com.talrafen.varasservice.Model.MapPoint;
import com.talrafen.varasservice.NetworkChangeReceiver;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the map buttons wired in onCreateView, and as a network listener
 * while its page is shown.
 */
public class GoogleMapFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkListener {
    /**
     * Static, so every instance of this fragment shares it. It is set true when a reply carries
     * the package-expired error; from then on getPoints sends no request and only hides the
     * loading dialog. Nothing in this class sets it back to false.
     */
    public static boolean packageBuyNeeded = false;
    MapsUtils mapUtils;
    /**
     * Polling interval in milliseconds for scheduleAtFixedRate, so while polling is active a
     * request starts every 5 seconds.
     */
    final int period = 5000;
    /**
     * Time of the newest received point, in the unit getTime uses (getLocation multiplies it by
     * 1000 to get milliseconds). It is sent with each request so that only later points come back;
     * 0 asks from the start.
     */
    long lastTime = 0;
    private Dialog loadingDialog;
    public TextView statusTextView;
    private AlertDialog alertDialog;
    /**
     * True between startGettingPoints and stopGettingPoints. It keeps a second timer from being
     * scheduled, and the timer task checks it so that a run firing after a stop does nothing.
     */
    boolean contuniuGetting = false;
    private GoogleMap map;
    protected ChildSelectFabListHelper childSelectFabListHelper;
    protected FabList fabList;
    private ImageView myLocationButton;
    private ImageView trafficButton;
    private ImageView galleryButton;
    private ImageView shareButton;
    private ImageView pathButton;
    private ImageView lastLocationButton;
    private ProgressBar PathProgress;
    private ProgressBar lastLocationProgress;
    private GalleryDialog galleryDialog;
    /**
     * Replaced in startGettingPoints, because a cancelled Timer cannot schedule tasks again.
     */
    Timer timer = new Timer();
    /**
     * Set once changeStateToPath has set up path drawing, so the setup is not repeated;
     * indicateButton and refreshAndStart clear it.
     */
    private boolean isInPathMode = false;
    /**
     * Trip id of the latest received batch, or -1 after a reset; it is shown in the status line
     * and used by the share button.
     */
    private long lastTripID;
    /**
     * Lets onPageShow skip starting polling on the first show only.
     */
    private boolean justCreated = true;
    /**
     * Set in onMapReady; until then getPoints sends nothing.
     */
    private boolean mapInitialized = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapUtils = new MapsUtils((BaseActivity) getActivity());
        // Runs when MapsUtils finishes a load. It hides both progress states and pans to the last
        // drawn point, keeping the current zoom.
        mapUtils.setLoadListener(new MapsUtils.LoadListener() {
            @Override
            public void onCompleted() {
                Log.d("mapInit", "completed");
                changePathProgressState(false);
                changeLastLocationProgressState(false);

                LocationInfo lastLocationInPath = mapUtils.getLastPoint();
                if (lastLocationInPath != null) {
                    moveMapNoZoomChange(lastLocationInPath.getLocatino());
                }
            }
        });
    }

    /**
     * While visible is true, the progress bar takes the place of both the last-location and path
     * buttons; false restores them.
     */
    private void changeLastLocationProgressState(boolean visible) {
        if (visible) {
            lastLocationProgress.setVisibility(View.VISIBLE);
            lastLocationButton.setVisibility(View.GONE);
            pathButton.setVisibility(View.GONE);
        } else {
            lastLocationProgress.setVisibility(View.GONE);
            lastLocationButton.setVisibility(View.VISIBLE);
            pathButton.setVisibility(View.VISIBLE);
        }
    }

    private void changePathProgressState(boolean visible) {
        if (visible) {
            showLoadingMessage();
        } else {
            dismissLoadingMessage();
        }
    }

    /**
     * Reuses an existing dialog and only reshows it when hidden, so repeated calls never stack
     * dialogs.
     */
    public void showLoadingMessage() {
        if (loadingDialog == null) {
            loadingDialog = Utils.showLoadingDialog(getContext());
        } else {
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        }
    }

    /**
     * Dismiss can throw IllegalArgumentException when the window is gone, so it is caught. The
     * field is then cleared so the next showLoadingMessage builds a fresh dialog.
     */
    public void dismissLoadingMessage() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.map_fragment, container, false);
        final BaseActivity baseActivity = (BaseActivity) getActivity();

        pathButton = view.findViewById(R.id.get_path_button);
        pathButton.setOnClickListener(this);
        PathProgress = view.findViewById(R.id.progressBar_path);


        lastLocationButton = view.findViewById(R.id.lastLocation);
        lastLocationButton.setOnClickListener(this);
        lastLocationProgress = view.findViewById(R.id.progressBar_last);


        myLocationButton = view.findViewById(R.id.myMapLocationButton);
        myLocationButton.setOnClickListener(this);


        trafficButton = view.findViewById(R.id.trafficButton);
        trafficButton.setOnClickListener(this);

        galleryButton = view.findViewById(R.id.myMapGaleryButton);
        galleryButton.setOnClickListener(this);

        shareButton = view.findViewById(R.id.shareLink);
        shareButton.setOnClickListener(this);

        fabList = view.findViewById(R.id.fab_list);

        statusTextView = view.findViewById(R.id.status);
        // Picking another child resets the trip state and restarts path drawing for that child.
        childSelectFabListHelper = new ChildSelectFabListHelper((BaseActivity) getActivity(), fabList, new FabItemClickListener() {
            @Override
            public void onFabSelected(FabItem fabItem) {
                Log.d("mapInit", "onFabSelected");
                refreshAndStart();
            }
        });
        // Map setup starts only after permissions are granted. On denial the map never
        // initializes, so getPoints never sends a request.
        baseActivity.requestPermisions(new BaseActivity.PermisionGrantListener() {
            @Override
            public void onPermisionGranted() {
                Log.d("mapInit", "initializing ...");
                mapUtils.initializeMap(view, new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        Log.d("mapInit", "initialized");
                        map = googleMap;
                        mapInitialized = true;
                        refreshAndStart();
                    }
                });
            }

            @Override
            public void onPermisionDenied() {
                showMessage(R.string.permission_denied);
                changePathProgressState(false);

            }
        });
        return view;

    }

    /**
     * Resets the trip view. isInPathMode is cleared so changeStateToPath is not skipped, lastTime
     * 0 makes the next request fetch the whole path, and the trip id becomes -1. The old polling
     * is stopped first; changeStateToPath may then start it again.
     */
    public void refreshAndStart() {
        refreshStatus();
        isInPathMode = false;
        lastTime = 0;
        setTripID(-1);
        stopGettingPoints();
        if (mapUtils != null) {
            // Holds the lock of mapUtils.setItems, so no batch is added between the clear and
            // changeStateToPath's look for cached points, which would skip the fetch.
            synchronized (mapUtils) {
                mapUtils.clearMap();
                changeStateToPath();
            }
        }
    }

    /**
     * Needs a context because SharedPreferenceHelper reads the current student; when detached the
     * text is left unchanged.
     */
    private void refreshStatus() {
        if (getContext() != null) {
            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
            this.statusTextView.setText("TripID : " + lastTripID + " StudentID : " + sharedPreferenceHelper.getCurrentStudent());
        }
    }


    private LatLng getLatLng(MapPoint mapPoint) {
        return new LatLng(mapPoint.lat, mapPoint.lng);
    }


    @Override
    public void onPageShow() {
        // polling is started by refreshAndStart on the first show
        if (!justCreated)
            startGettingPoints();
        // Cleared after the first show, so later shows resume polling.
        justCreated = false;
        // Registered here and unregistered in onPageHide, so network callbacks arrive only while
        // the page is shown.
        NetworkChangeReceiver.registerObserver(getContext(), this);
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        // Polling pauses while hidden. onPageShow resumes it without resetting lastTime, so the
        // next request continues from the newest point already drawn.
        stopGettingPoints();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean hasInternet) {
        // On reconnect only the child list is reloaded; polling is left as it is.
        if (hasInternet) {
            reinitFabList();
        }

    }

    private void enableButonClickListeners() {
        setlastLocation();

    }

    private void setMyLocationClick() {
    }

    /**
     * Called when the selected child changes elsewhere: the child list is reloaded, then the map
     * is reset for the new child.
     */
    public void informChildSwitch() {
        reinitFabList();
        refreshAndStart();
    }

    private void reinitFabList() {
        if (isAttached()) {
            if (childSelectFabListHelper != null) {
                childSelectFabListHelper.reInit();
            }
        }
    }

    private void setlastLocation() {
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Tints the given button with the primary color and the other of the pair gray. It always
     * clears isInPathMode, so changeStateToPath sets the flag only after calling this.
     */
    private void indicateButton(ImageView button) {
        isInPathMode = false;
        lastLocationButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
        pathButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
        button.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    private void setTraficButtonIcon(boolean isTrafficEnabled) {
        if (isTrafficEnabled) {
            trafficButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            trafficButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_path_button:
                // canClick is false while MapsUtils is loading, so taps during a load are ignored.
                if (canClick()) {
                    changeStateToPath();
                }
                break;
            case R.id.lastLocation:
                if (canClick() && map != null) {
                    changeLastLocationProgressState(true);
                    // The returned point only decides whether the button is highlighted or the
                    // no-path message is shown; progress is shown and hidden within this same
                    // call.
                    LocationInfo location = mapUtils.justLastPoint();
                    if (location != null) {
                        indicateButton(lastLocationButton);
                    } else {
                        showMessage(R.string.no_path);
                    }
                    pathButton.setEnabled(true);
                    changeLastLocationProgressState(false);
                }
                break;
            case R.id.myMapLocationButton:
                if (map != null) {
                    Location myLocation = map.getMyLocation();
                    if (myLocation != null) {
                        // Centers on the device location at zoom 15. getMyLocation returns null
                        // until a fix exists.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).zoom(15).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        showMessage(R.string.location_unavalable);
                    }
                }
                break;
            case R.id.myMapGaleryButton:
                openGaleryDialog();
                break;
            case R.id.trafficButton:
                // The icon follows the state read back from MapsUtils after the toggle, not a
                // local flag.
                mapUtils.toggleTraffic();
                setTraficButtonIcon(mapUtils.isTrafficEnabled());
                break;
            case R.id.shareLink:
                // Sharing is refused while nothing is drawn; otherwise a link is requested for
                // lastTripID.
                LocationInfo location = mapUtils.getLastPoint();
                if (location == null) {
                    showMessage(R.string.no_path);
                } else {
                    shareLink(lastTripID);
                }
                break;
        }
    }

    private boolean canClick() {
        return !mapUtils.isLoading();
    }

    private void shareLink(long tripID) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Asks the server for a shareable URL for this user and trip and hands it to the system
        // share chooser. pathButton is enabled again on completion or error.
        ServiceHelper.getSharedURL(sharedPreferenceHelper.getUserID(), tripID, new CustomObserver<ServiceHelper.StringResult>((BaseActivity) getActivity()) {
            @Override
            public void onComplete() {
                pathButton.setEnabled(true);
            }

            @Override
            public void onNext(ServiceHelper.StringResult value) {
                if (isAttached()) {
                    if (value.error.equals(getString(R.string.error_fill_complete)))
                        showMessage(R.string.unknown_error);

                    if (value.result == null) {
                        showMessage(R.string.unknown_error);
                    } else {
                        shareWithIntent(value.result);
                    }
                }
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                pathButton.setEnabled(true);
            }
        });
    }

    private void shareWithIntent(String sharedLink) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedLink);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link)));
        } catch (Exception e) {
        }
    }

    public void openGaleryDialog() {
        galleryButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
        FragmentManager fm = getActivity().getSupportFragmentManager();
        galleryDialog = new GalleryDialog();
        galleryDialog.show(fm, "gallery Fragment");
    }

    /**
     * Enters path mode at most once per reset and needs an attached activity. indicateButton
     * clears isInPathMode, so the flag is set after it. If drawAllPoints returns true, points
     * MapsUtils already holds were drawn and no fetch starts; otherwise polling begins. pathButton
     * stays disabled until a request completes or fails.
     */
    public void changeStateToPath() {
        Log.d("mapInit", "changeStateToPath");
        if (getActivity() != null && !isInPathMode) {
            Log.d("mapInit", "changeStateToPath after check");
            mapUtils.enableTrackLine();
            changePathProgressState(true);
            indicateButton(pathButton);
            isInPathMode = true;
            boolean needFetch = !mapUtils.drawAllPoints();
            pathButton.setEnabled(false);
            if (needFetch)
                startGettingPoints();

        }
    }


    /**
     * The title is the readable time plus a fixed label and the speed in locale digits. For
     * example, getTime 1000 becomes 1,000,000 ms for SolarCalendar.
     */
    private LocationInfo getLocation(MapPoint mapPoint) {
        SolarCalendar sc = new SolarCalendar(mapPoint.getTime() * 1000L);
        String title = sc.getReadableTime() + " \nسرعت " + Utils.localeNumber(String.valueOf(mapPoint.getSpeed()));
        return new LocationInfo(new LatLng(mapPoint.lat, mapPoint.lng), title);
    }

    private void moveMapTo(Location location) {
        final CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(14).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private void moveMapNoZoomChange(final Location location) {
        Log.d("mapInit", "moving");
        // Posting through the view queues the camera move on the main thread, after the current
        // work. The target zoom is the map's current zoom.
        pathButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("mapInit", "location :getLatitude " + location.getLatitude() + " getLongitude " + location.getLongitude());
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(map.getCameraPosition().zoom).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }, 0);
    }

    /**
     * Handles a pushed point. Path mode is ensured first, which may draw stored points or start
     * polling; the point is then added as a one-item batch, which also advances lastTime and the
     * trip id.
     */
    public void newPoint(MapPoint mapPoint) {
        if (isAttached()) {
            if (!isInPathMode)
                changeStateToPath();
            addPointToMap(mapPoint);

        }
    }


    /**
     * Adds the picture to the open dialog, if any, and tints the gallery button pink until
     * openGaleryDialog grays it again.
     */
    public void newPic(GalleryPic galleryPic) {
        if (isAttached()) {
            if (galleryDialog != null)
                galleryDialog.addPic(galleryPic);
            galleryButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.pink));
            galleryButton.setVisibility(View.VISIBLE);
        }

    }

    public void startTrip() {
        if (isAttached()) {
            refreshAndStart();
        }
    }

    /**
     * Only stops polling; the drawn path stays on the map.
     */
    public void endTrip() {
        stopGettingPoints();
    }

    /**
     * Requests points newer than lastTime for the current student. firstCall decides whether the
     * no-path message and errors are shown. It returns quietly if the map is not ready or a
     * package purchase is needed.
     */
    private void getPoints(final boolean firstCall) {
        if (!mapInitialized) {
            Log.d("getPoints", "map not Initialized");
        } else {
            if (packageBuyNeeded) {
                changePathProgressState(false);
            } else {
                Log.d("getPoints", "geting Points");
                final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
                ServiceHelper.getPoints(sharedPreferenceHelper.getUserID(), getRequestingTripID(), getStudentID(), lastTime, new CustomObserver<ServiceHelper.PointResult>((BaseActivity) getActivity()) {

                    @Override
                    public void onComplete() {
                        pathButton.setEnabled(true);
                    }

                    @Override
                    public void onNext(ServiceHelper.PointResult value) {
                        // The error checks below are independent, so more than one can fire, and a
                        // result is still drawn after them.
                        if (isAttached()) {
                            if (value.error.equals(getString(R.string.error_user_suspended))) {
                                sharedPreferenceHelper.logout((BaseActivity) getActivity());
                            }

                            if (value.error.equals(getString(R.string.error_package_expired))) {
                                showPackageAlertDialog();
                                changePathProgressState(false);
                                packageBuyNeeded = true;
                            }
                            if (value.error.equals(getString(R.string.error_fill_complete))) {
                                showMessage(R.string.unknown_error);
                                changePathProgressState(false);
                            }
                            if (value.result == null) {
                                if (firstCall) {
                                    showMessage(R.string.no_path);
                                    changePathProgressState(false);
                                }
                            } else {
                                addPointToMap(value.result);
                                // getRequestingTripID returns -1 in this class, so this branch
                                // always runs. startGettingPoints does nothing while polling is
                                // already active.
                                if (getRequestingTripID() <= 0) {
                                    startGettingPoints();
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Only the first poll reports the error through the base observer. Every
                        // failure still re-enables the button and hides the loading dialog.
                        if (firstCall)
                            super.onError(e);
                        pathButton.setEnabled(true);
                        changePathProgressState(false);

                    }
                });
            }
        }
    }


    /**
     * Always -1 here; it is sent as the trip id of each request and compared in onNext.
     */
    public long getRequestingTripID() {
        return -1;
    }

    public long getStudentID() {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        return sharedPreferenceHelper.getCurrentStudent();
    }

    /**
     * A builder is made on each call, but the dialog is created only once; later calls reshow the
     * stored dialog if it is hidden. It is not cancelable, so the user must choose to buy or to
     * log out.
     */
    public void showPackageAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getContext());

        alertDialogBuilder.setMessage(R.string.error_package_expired_message);

        alertDialogBuilder.setPositiveButton(R.string.buy_package,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).gotoBuyPage();


                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
                sharedPreferenceHelper.logout((BaseActivity) getActivity());
            }
        });
        if (alertDialog == null) {
            alertDialog = alertDialogBuilder.show();
            alertDialog.setCancelable(false);
        } else if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Needs a non-empty array: the first element gives the trip id and the last gives the new
     * lastTime. For example, a batch with times 100, 105 and 110 sets lastTime to 110, and the
     * next request asks for points after 110. Points are converted in order and drawn as one
     * batch.
     */
    private void addPointToMap(MapPoint[] mapPoints) {
        Log.d("mapInit", "addPointToMap size : " + mapPoints.length);
        setTripID(mapPoints[0].trip);
        LinkedList<LocationInfo> newLooations = new LinkedList<>();
        for (MapPoint p : mapPoints) {
            newLooations.add(getLocation(p));
        }
        mapUtils.drawPoints(newLooations);
        LocationInfo lastLoc = newLooations.get(newLooations.size() - 1);
        MapsUtils.getLocation(lastLoc.getLatLng());
        lastTime = mapPoints[mapPoints.length - 1].getTime();
    }

    private void setTripID(final long tripID) {
        lastTripID = tripID;
        refreshStatus();
    }

    private void addPointToMap(MapPoint mapPoint) {
        addPointToMap(new MapPoint[]{mapPoint});
    }

    @Override
    public void onDestroy() {
        // Polling is stopped here so no timer task runs after the fragment is destroyed.
        super.onDestroy();
        stopGettingPoints();
    }


    /**
     * Synchronized so that two callers cannot both pass the flag check and schedule two timers.
     * The old timer is cancelled and a new one starts with no delay, so the first request goes out
     * at once.
     */
    private synchronized void startGettingPoints() {
        if (!contuniuGetting) {
            contuniuGetting = true;
            timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(getPointGetter(), 0, period);
        }
    }




    /**
     * Each new task gets its own flag, so restarting polling resets it. If MapsUtils already has a
     * last point, even the first run counts as a later call, so an existing path never shows the
     * no-path message.
     */
    private TimerTask getPointGetter() {
        // only the first poll of an empty map reports errors and "no path"
        final boolean[] firstCall = {true};
        return new TimerTask() {
            @Override
            public void run() {
                if (contuniuGetting) {
                    LocationInfo locationInfo = mapUtils.getLastPoint();
                    if (locationInfo != null) firstCall[0] = false;
                    getPoints(firstCall[0]);
                    // After any run the flag stays false for the rest of this task's life.
                    firstCall[0] = false;
                    Log.d("Point Getter", "getting...");

                }
            }
        };
    }

    /**
     * Cancel stops future runs. Clearing the flag makes a run that checks it later skip getPoints.
     */
    private void stopGettingPoints() {
        timer.cancel();
        contuniuGetting = false;
    }
}
