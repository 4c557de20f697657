/*
 * Draws a tracked vehicle on a Google Map: a line through its points, clustered markers for a
 * thinned subset, and a car marker on the newest point. initializeMap must run first, because its
 * async callback creates the cluster manager and sets mapInitialized, and batches sent before the
 * cluster manager exists are dropped. drawPoints hands each batch to a new worker thread that runs
 * setItems under the object lock. setItems updates the shared caches, then posts the drawing to
 * the main thread, where the load listener is told. justLastPoint switches to showing only the car
 * marker while keeping the caches; enableTrackLine followed by drawAllPoints brings the full track
 * back, and clearMap drops everything.
 */
package com.talrafen.varasservice.Helpers;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Model.LocationInfo;
import com.talrafen.varasservice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MapsUtils {
    private static final int MY_PERMISSIONS_REQUEST = 24;
    BaseActivity activity;
    GoogleMap map;
    boolean mapInitialized = false;
    /**
     * Every distinct point received since the last clearMap, in arrival order; it is a
     * synchronized list because worker threads add to it while the main thread reads it through
     * getLastPoint, isEmpty and justLastPoint.
     */
    List<LocationInfo> allPointCache = Collections.synchronizedList(new LinkedList<LocationInfo>());
    private ClusterManager<LocationInfo> mClusterManager;
    /**
     * True from justLastPoint until enableTrackLine; while it is set, a draw only moves the car
     * marker.
     */
    private boolean LastPointState = false;
    /**
     * Set by justLastPoint so the next full-track draw adds the line even when its batch brought
     * no new points; cleared once the line is drawn.
     */
    boolean fromLastStateSwitch = false;
    private LoadListener loadListener;
    /**
     * True from drawPoints until the posted draw finishes or setItems returns early.
     */
    private boolean isLoading = false;
    /**
     * Grows with every point of every batch since clearMap; each draw adds a polyline built from
     * all of it.
     */
    private PolylineOptions allPolylineOptions = new PolylineOptions();
    /**
     * Last point queued for clustering; a new point within 150 m of it gets no cluster item.
     */
    private LocationInfo lastClusterPoint;
    /**
     * Points waiting to be added to the cluster manager on the main thread, plus the newest point
     * held back by the previous draw.
     */
    private LinkedList<LocationInfo> allPointsToShow = new LinkedList<>();
    /**
     * The car marker on the newest point, replaced on every draw.
     */
    Marker lastMarker;

    public interface LoadListener {
        void onCompleted();
    }

    public MapsUtils(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * mapInitialized stays false from here until the async callback has finished its setup, so
     * setItems does not draw in between.
     */
    public void initializeMap(View view, final OnMapReadyCallback onMapReadyCallback) {
        mapInitialized = false;
        MapView mMapView = view.findViewById(R.id.map);
        mMapView.onCreate(null);
        mMapView.onResume();

        try {
            // A failure here is only logged; the map request below still goes ahead.
            MapsInitializer.initialize(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (map == null) {
                    return;
                }
                // Without a location permission the callback ends here: no cluster manager is
                // made, mapInitialized stays false and the caller's callback is never called.
                if (!isPermisionAllowed()) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.setPadding((int) Utils.pxFromDP(50, activity), 0, 0, 0);
                // The zoom it sets is replaced right after by the zoom-11 animation below.
                gotoFirstLocation();
                // Created before clearMap below, which does nothing without it.
                mClusterManager = new ClusterManager<LocationInfo>(activity, getMap());
                mClusterManager.setRenderer(new LocationInfoRender(activity, mClusterManager, getMap()));
                // Camera-idle, marker-click and info-window-click events go to the cluster
                // manager, so it re-clusters whenever the camera stops.
                map.setOnCameraIdleListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                map.setOnInfoWindowClickListener(mClusterManager);
                map.getUiSettings().setRotateGesturesEnabled(false);
                // Zoom is held between 11 and 17.
                map.setMinZoomPreference(11);
                map.setMaxZoomPreference(17);
                map.animateCamera(CameraUpdateFactory.zoomTo(11));
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Returning null keeps the default window frame; only its contents come
                        // from getInfoContents.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        LinearLayout info = new LinearLayout(activity);
                        info.setOrientation(LinearLayout.VERTICAL);
                        TextView title = new TextView(activity);

                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());


                        info.addView(title);
                        return info;
                    }
                });
                // Clears markers and cached points left from an earlier initializeMap on this
                // instance.
                clearMap();
                // The caller's callback runs last, once setItems is able to draw.
                mapInitialized = true;
                if (onMapReadyCallback != null) {
                    onMapReadyCallback.onMapReady(map);
                }
            }
        });

    }

    /**
     * Runs on a worker thread started by drawPoints; synchronized keeps two batches, or a batch and
     * clearMap, from updating the caches at once, though batches may arrive in any order. The list
     * must be mutable, because the last cached point may be inserted at its head. An empty list, or
     * a call before the map is ready, ends the load here without calling the load listener.
     */
    private synchronized void setItems(List<LocationInfo> locations) {
        Log.d("mapInit", "setItems size : " + locations.size());
        if (locations.size() == 0 || mClusterManager == null) {
            isLoading = false;
            return;
        }
        boolean pointsAdded = true;

        // Read before the cached point may be inserted at the head, so it is always the batch's
        // own newest point, where the car marker goes.
        LocationInfo lastLocation = locations.get(locations.size() - 1);


        // If the batch ends on the point already cached last, it brings nothing new and only the
        // car marker is redrawn; otherwise the last cached point is put in front and added to the
        // line again before the new points, and contains below keeps it from being cached twice.
        if (allPointCache.size() > 0) {
            LocationInfo lastCachedPosition = allPointCache.get(allPointCache.size() - 1);
            if (!lastCachedPosition.equals(lastLocation)) {
                locations.add(0, lastCachedPosition);
            } else {
                pointsAdded = false;
            }
        }
        if (pointsAdded) {
            for (LocationInfo locationInfo : locations) {
                if (!allPointCache.contains(locationInfo)) {
                    allPointCache.add(locationInfo);
                }
                allPolylineOptions.add(locationInfo.getLatLng());
                allPolylineOptions.color(ContextCompat.getColor(activity, R.color.color_blue_dark));
                // A point under 150 m from the last clustered point stays in the cache and the
                // line but gets no cluster item. With points 100 m apart in a row, the first is
                // kept, the second is skipped at 100 m, and the third is kept at 200 m from the
                // first.
                if (lastClusterPoint != null && getDistance(lastClusterPoint, locationInfo) < 150) {
                    continue;
                }
                allPointsToShow.add(locationInfo);
                lastClusterPoint = locationInfo;
            }
        }
        // A batch that reaches this point before the map callback has finished only fills the
        // caches.
        if (mapInitialized && map != null) {
            final MarkerOptions lastLocationMarkerOptions = new MarkerOptions()
                    .position(lastLocation.getLatLng())
                    .title(lastLocation.getTitle());
            // The vector car icon is turned into a bitmap first; zIndex 10 puts it above markers
            // with a lower zIndex, and the centred anchor puts its middle on the point.
            lastLocationMarkerOptions.icon(getBtmapDescriptorFromVEC(R.drawable.map_car_icon));
            lastLocationMarkerOptions.zIndex(10);
            lastLocationMarkerOptions.anchor(0.5f, 0.5f);
            final boolean batchAddedPoints = pointsAdded;
            // Map objects are changed only on the main thread, so the drawing is posted there and
            // the worker returns at once.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (lastMarker != null) {
                        // Only one car marker is kept on the map.
                        lastMarker.remove();
                    }
                    lastMarker = map.addMarker(lastLocationMarkerOptions);
                    // In last-point-only mode, just the car marker is updated; no track line or
                    // cluster items are added. The lock keeps a worker's setItems from changing the
                    // line and the list while they are read here.
                    synchronized (MapsUtils.this) {
                        if (!LastPointState) {
                            if (batchAddedPoints || fromLastStateSwitch) {
                                map.addPolyline(allPolylineOptions);
                                fromLastStateSwitch = false;
                            }
                            // The newest point is held back from the cluster so only the car
                            // marker shows it. The points added are taken out of the list, and the
                            // held-back one is put back so it can be clustered on a later call,
                            // once a newer point replaces it. The list is empty when clearMap ran
                            // after this batch was posted; then nothing is held back or put back.
                            LocationInfo lastTobeRemoved = getLastToBeRemoved();
                            mClusterManager.addItems(allPointsToShow);
                            allPointsToShow.clear();
                            if (lastTobeRemoved != null)
                                allPointsToShow.add(lastTobeRemoved);
                            mClusterManager.cluster();
                        }
                    }
                    isLoading = false;
                    Log.d("mapInit", "setItems runOnMainThread  ");
                    if (loadListener != null) {
                        loadListener.onCompleted();
                    }
                }
            });
        }


    }

    /**
     * Draws the drawable into a 50 dp square ARGB bitmap, because marker icons are made from
     * bitmaps; the drawable is scaled to fill that square whatever its own size.
     */
    private BitmapDescriptor getBtmapDescriptorFromVEC(int id) {
        Drawable vectorDrawable = ContextCompat.getDrawable(activity, id);
        Canvas canvas;
        Bitmap bm;
        int h = (int) Utils.pxFromDP(50, activity);
        int w = (int) Utils.pxFromDP(50, activity);
        vectorDrawable.setBounds(0, 0, w, h);
        bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * Removes and returns the last pending point, or returns null when the list is empty.
     */
    private LocationInfo getLastToBeRemoved() {
        LocationInfo last;
        if (allPointsToShow.size() > 0) {
            last = allPointsToShow.getLast();
            allPointsToShow.remove(last);
        } else {
            last = null;
        }
        return last;
    }

    /**
     * Straight-line distance in metres from Location.distanceBetween, cut to a whole number, so
     * 149.9 m counts as 149.
     */
    private int getDistance(LocationInfo start, LocationInfo end) {
        float[] result = new float[1];
        Location.distanceBetween(start.getLatLng().latitude, start.getLatLng().longitude, end.getLatLng().latitude, end.getLatLng().longitude, result);
        return (int) result[0];
    }

    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
        color = ContextCompat.getColor(activity, color);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, p);
        return resultBitmap;
    }

    private GoogleMap getMap() {
        return map;
    }

    /**
     * Prefers the map's own location fix, then Utils.getMyLocation, and uses fixed coordinates at
     * zoom 10 when neither gives one; moveCamera jumps there without animation.
     */
    private void gotoFirstLocation() {
        Log.d("mapInit", "moving to firstLocation");
        Location location = map.getMyLocation();
        if (location == null) {
            location = Utils.getMyLocation(activity);
        }
        CameraPosition position;
        if (location != null) {
            position = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(15)
                    .build();
        } else {
            position = new CameraPosition.Builder()
                    .target(new LatLng(35.6892, 51.3890))
                    .zoom(10)
                    .build();
        }
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * True when either the fine or the coarse location permission is granted.
     */
    private boolean isPermisionAllowed() {
        return (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Only latitude and longitude are set; the provider name is empty.
     */
    public static Location getLocation(LatLng latLng) {
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * A mutable LinkedList is used because setItems may insert the last cached point at its head.
     */
    public void drawPoints(LocationInfo location) {
        LinkedList<LocationInfo> tempList = new LinkedList<>();
        tempList.add(location);
        drawPoints(tempList);
    }

    /**
     * isLoading is set before the thread starts, so isLoading() reads true as soon as this
     * returns. Each call starts its own thread, and setItems may insert at the head of the given
     * list, so the caller's list can change.
     */
    public void drawPoints(final List<LocationInfo> locations) {
        Log.d("mapInit", "drawPoints");
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("mapInit", "drawPoints in thread");
                setItems(locations);
            }
        }).start();
    }

    /**
     * Does nothing before the map is ready, because the cluster manager is created in the map
     * callback. Resetting lastClusterPoint and the polyline options makes the next batch start a
     * new line. Synchronized with setItems, so the caches are never reset while a batch is half
     * added.
     */
    public synchronized void clearMap() {
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            // This also removes the car marker and every polyline drawn so far.
            map.clear();
            allPointCache.clear();
            allPointsToShow.clear();
            allPolylineOptions = new PolylineOptions();
            lastClusterPoint = null;
            couontToSkip = 0;
        }
    }

    /**
     * Switches to last-point-only mode even when nothing is cached, and then returns null.
     * Otherwise it wipes markers, lines and cluster items but keeps the caches, and sends the
     * newest point back through drawPoints; because that point equals the last cached one,
     * setItems adds nothing and only draws the car marker.
     */
    public LocationInfo justLastPoint() {
        LocationInfo location;
        LastPointState = true;
        if (allPointCache.size() == 0) {
            return null;
        } else {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            map.clear();
            couontToSkip = 0;
            fromLastStateSwitch = true;
            location = allPointCache.get(allPointCache.size() - 1);
            drawPoints(location);
            return location;
        }
    }

    /**
     * Passes the cache list itself, whose last point is the last cached one, so setItems adds
     * nothing and redraws the car marker, plus the full line when fromLastStateSwitch is set;
     * enableTrackLine must be called first, or only the marker is drawn.
     */
    public boolean drawAllPoints() {
        if (allPointCache.size() != 0) {
            drawPoints(allPointCache);
            return true;
        }
        return false;
    }

    /**
     * Smooths a closed ring with a uniform cubic B-spline and returns the sampled points, or null
     * for fewer than two points. The given list is changed in place: the ring is closed, or its
     * repeated end point dropped, and then it is padded at both ends so each segment has four
     * control points.
     */
    public LatLng[] bspline(List<LatLng> poly) {
        if (poly.size() > 1) {
            if (poly.get(0).latitude == poly.get(poly.size() - 1).latitude && poly.get(0).longitude == poly.get(poly.size() - 1).longitude) {
                poly.remove(poly.size() - 1);
            } else {
                poly.add(new LatLng(poly.get(0).latitude, poly.get(0).longitude));
            }
            // Example with A, B, C: closing gives A, B, C, A, and the two pads give A, A, B, C, A,
            // A, so the loop below runs for i = 2 and 3, which is two segments.
            poly.add(0, new LatLng(poly.get(poly.size() - 1).latitude, poly.get(poly.size() - 1).longitude));
            poly.add(new LatLng(poly.get(1).latitude, poly.get(1).longitude));
            // polypoints array
            Double[] lats = new Double[poly.size()];
            Double[] lons = new Double[poly.size()];
            for (int i = 0; i < poly.size(); i++) {
                lats[i] = poly.get(i).latitude;
                lons[i] = poly.get(i).longitude;
            }
            List<LatLng> points = new ArrayList<LatLng>();
            // repeat for each segment of the polygon
            for (int i = 2; i < lats.length - 2; i++) {
                // Each segment is sampled at t + 0.1 with t rising in steps of 0.2; a to d are the
                // cubic's coefficients from the four control points i-2 to i+1.
                for (float t = 0; t < 1; t += 0.2) {
                    double ax = (-lats[i - 2] + 3 * lats[i - 1] - 3 * lats[i] + lats[i + 1]) / 6;
                    double ay = (-lons[i - 2] + 3 * lons[i - 1] - 3 * lons[i] + lons[i + 1]) / 6;
                    double bx = (lats[i - 2] - 2 * lats[i - 1] + lats[i]) / 2;
                    double by = (lons[i - 2] - 2 * lons[i - 1] + lons[i]) / 2;
                    double cx = (-lats[i - 2] + lats[i]) / 2;
                    double cy = (-lons[i - 2] + lons[i]) / 2;
                    double dx = (lats[i - 2] + 4 * lats[i - 1] + lats[i]) / 6;
                    double dy = (lons[i - 2] + 4 * lons[i - 1] + lons[i]) / 6;
                    double lat = ax * Math.pow(t + .1, 3) + bx * Math.pow(t + .1, 2) + cx * (t + .1) + dx;
                    double lon = ay * Math.pow(t + .1, 3) + by * Math.pow(t + .1, 2) + cy * (t + .1) + dy;
                    // Add the new point
                    points.add(new LatLng(lat, lon));
                }
            }
            LatLng[] toReturn = new LatLng[points.size()];
            for (int i = 0; i < points.size(); i++) {
                toReturn[i] = points.get(i);
            }
            return toReturn;
        }
        return null;
    }

    int couontToSkip = 0;

    /**
     * Hands the task to Utils.runOnMainThread together with the activity.
     */
    private void runOnMainThread(Runnable runnable) {
        Utils.runOnMainThread(runnable, activity);
    }

    public boolean isEmpty() {
        return allPointCache.isEmpty();
    }

    /**
     * Only clears the flag; the line and clusters come back on the next draw, such as
     * drawAllPoints.
     */
    public void enableTrackLine() {
        LastPointState = false;
    }

    /**
     * Newest cached point, or null when nothing is cached.
     */
    public LocationInfo getLastPoint() {
        return allPointCache.size() == 0 ? null : allPointCache.get(allPointCache.size() - 1);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Does nothing until the map callback has set map.
     */
    public void toggleTraffic(){
        if (map != null) {
            map.setTrafficEnabled(!map.isTrafficEnabled());
        }
    }

    /**
     * False before the map is ready.
     */
    public boolean isTrafficEnabled(){
        return map != null ? map.isTrafficEnabled() : false ;
    }
}
