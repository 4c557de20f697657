/*
 * Robolectric tests of the live-map page and the map helper behind it. They cover the trip track
 * and car marker drawn for the chosen child, the page's buttons, the child selector and the share
 * link. They also cover a parent with no trip, an expired package or a suspended account. Static
 * helpers take the GoogleMap the page's MapView hands out and poll it until the newest polyline
 * has 10 points ending at a trip's end, with a marker there. The expectations rest on the test
 * server's data: parents 1, 2 and 3, children 11, 12 and 21, and today's trips 102 and 104. The
 * last test drives MapsUtils directly on a map layout inflated in LoginActivity.
 */
package com.talrafen.varasservice;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.clustering.ClusterManager;
import com.talrafen.fablist.Adapter.FabAdapter;
import com.talrafen.fablist.FabList;
import com.talrafen.varasservice.Activities.LoginActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Activities.SplashScreenActivity;
import com.talrafen.varasservice.Adapters.NavigationPagerAdapter;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Helpers.MapsUtils;
import com.talrafen.varasservice.Model.LocationInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapTest extends AppTestBase {
    /** Where the seed's trips of today end: 102 (child 11's later one) and 104 (child 12's). */
    static final LatLng END_102 = new LatLng(35.7005, 51.3902);
    static final LatLng END_104 = new LatLng(35.715, 51.4302);

    /** The stand-in GoogleMap behind the page's MapView. */
    static GoogleMap map(GoogleMapFragment page) throws Exception {
        // A one-element array, because the anonymous callback may only write to an effectively
        // final local; the array stays final and its slot takes the map.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) page.getView().findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync may call back later, so the slot is polled until it is filled.
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** The points of the newest line drawn. */
    static List<LatLng> track(GoogleMap map) {
        List<Polyline> lines = map.getPolylines();
        // Returns an empty list when nothing is drawn, so callers can test size or index without a
        // null check; otherwise it takes the last polyline in the map's list.
        return lines.isEmpty() ? Collections.<LatLng>emptyList() : lines.get(lines.size() - 1).getPoints();
    }

    /**
     * True if any marker sits exactly at position; LatLng equality compares coordinates, so the
     * expected constant must match exactly.
     */
    static boolean markerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().equals(position))
                return true;
        return false;
    }

    /** Waits until the whole trip ending at end is drawn, the car marker on its end. */
    static void waitForTrip(GoogleMap map, LatLng end) throws Exception {
        // All three checks must hold in the same poll, so a partly drawn track, or a marker left
        // at another trip's end, does not pass; 10 is the point count expected for each seed trip.
        waitUntil(() -> track(map).size() == 10 && track(map).get(9).equals(end) && markerAt(map, end));
    }

    static String status(GoogleMapFragment page) {
        // Reads the page's status line, such as "TripID : 102 StudentID : 11".
        return ((TextView) page.getView().findViewById(R.id.status)).getText().toString();
    }

    static PorterDuffColorFilter tint(int colorRes) {
        // Builds the filter a selected button (colorPrimary) or an unselected one (gray) is
        // expected to carry: the color resolved in the app context and applied with SRC_ATOP. The
        // assertions compare filters by color and mode.
        return new PorterDuffColorFilter(ContextCompat.getColor(RuntimeEnvironment.getApplication(), colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void liveMapDrawsTheCurrentTripAndItsButtonsWork() throws Exception {
        // A package is activated for parent 1 first; without it the expired-package dialog shows
        // instead, as in expiredPackageDialogLogsOutAndTheNextLoginOpensMain.
        server.activatePackage(1, 1);
        loggedIn(1);
        MainActivity main = openMain();
        GoogleMapFragment page = page(main, 0);
        GoogleMap map = map(page);
        // Child 11 (the first) is chosen; trip 102 started last today.
        waitForTrip(map, END_102);
        // Trip 102 starts at this point and ends at END_102.
        assertEquals(new LatLng(35.7231, 51.4187), track(map).get(0));
        assertEquals("TripID : 102 StudentID : 11", status(page));

        View view = page.getView();
        ImageView last = (ImageView) view.findViewById(R.id.lastLocation);
        last.performClick();
        // Last-location mode removes every line and keeps only the car marker at the trip's last
        // point.
        waitUntil(() -> map.getPolylines().isEmpty() && markerAt(map, END_102));
        assertEquals(tint(R.color.colorPrimary), last.getColorFilter());

        ImageView path = (ImageView) view.findViewById(R.id.get_path_button);
        path.performClick();
        waitForTrip(map, END_102);
        assertEquals(tint(R.color.colorPrimary), path.getColorFilter());
        // Path and last location are exclusive: selecting one tints it primary and turns the other
        // gray.
        assertEquals(tint(R.color.gray), last.getColorFilter());

        view.findViewById(R.id.myMapLocationButton).performClick();
        // With no device location in the test, the my-location button only shows the unavailable
        // toast.
        assertEquals(text(R.string.location_unavalable), toast());

        ImageView traffic = (ImageView) view.findViewById(R.id.trafficButton);
        // Traffic is a toggle: each tap flips the map's traffic layer, and the tint follows it.
        traffic.performClick();
        assertTrue(map.isTrafficEnabled());
        assertEquals(tint(R.color.colorPrimary), traffic.getColorFilter());
        traffic.performClick();
        assertFalse(map.isTrafficEnabled());
        assertEquals(tint(R.color.gray), traffic.getColorFilter());
    }

    @Test
    public void noTripTodayGivesNoPathMessage() throws Exception {
        server.activatePackage(2, 1);
        loggedIn(2);
        MainActivity main = openMain();
        GoogleMapFragment page = page(main, 0);
        GoogleMap map = map(page);
        // Child 21 had no trip today.
        waitUntil(() -> text(R.string.no_path).equals(toast()));
        assertTrue(map.getPolylines().isEmpty());
        // Clearing the recorded toasts makes the next toast() read the one the button shows, not
        // the one left from loading.
        ShadowToast.reset();
        page.getView().findViewById(R.id.lastLocation).performClick();
        assertEquals(text(R.string.no_path), toast());
        ShadowToast.reset();
        page.getView().findViewById(R.id.shareLink).performClick();
        assertEquals(text(R.string.no_path), toast());
    }

    /** Logging out from the package dialog starts the app afresh: the next parent's main screen opens. */
    @Test
    public void expiredPackageDialogLogsOutAndTheNextLoginOpensMain() throws Exception {
        loggedIn(1);
        final MainActivity main = openMain();
        waitUntil(() -> expiredDialog(main) != null);
        // Parent 1 has no active package here, so the dialog appears; its negative button is
        // logout.
        assertEquals(text(R.string.logout), expiredDialog(main).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        expiredDialog(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !prefs().getLogedIn());
        // Logout restarts the app at the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        server.activatePackage(2, 1);
        loggedIn(2);
        ShadowToast.reset();
        MainActivity next = openMain();
        // The next parent has an active package, so its main screen reaches the map, and the
        // no-path toast for child 21 shows that it loaded.
        waitUntil(() -> text(R.string.no_path).equals(toast()));
        assertFalse(next.isFinishing());
        assertNull(expiredDialog(next));
    }

    @Test
    public void suspendedParentIsLoggedOut() throws Exception {
        // Parent 3 is logged out as soon as the main screen opens: the login flag is cleared, the
        // user id reset to -1 and the splash screen started.
        loggedIn(3);
        MainActivity main = openMain();
        waitUntil(() -> !prefs().getLogedIn());
        assertEquals(-1, prefs().getUserID());
        assertEquals(SplashScreenActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Opens the page's child selector and taps the child. */
    static void chooseChild(View page, long childId) throws Exception {
        FabList fabList = (FabList) page.findViewById(R.id.fab_list);
        // Tapping the main item opens the selector's list.
        fabList.findViewById(R.id.main_item).performClick();
        RecyclerView list = (RecyclerView) fabList.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // Rows are matched by the FabItem id bound to their holder, not by position, because which
        // child sits in the list changes each time one is chosen; polled because the rows are laid
        // out asynchronously.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (((FabAdapter.FabHolder) list.getChildViewHolder(list.getChildAt(i))).fabItem.id == childId)
                    row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
    }

    @Test
    public void childSelectorSwitchesTheMapAndTheDriver() throws Exception {
        server.activatePackage(1, 1);
        loggedIn(1);
        MainActivity main = openMain();
        GoogleMapFragment page = page(main, 0);
        GoogleMap map = map(page);
        waitForTrip(map, END_102);
        settle(page);
        // The selector's drawer holds only the child not shown as its main item.
        assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.fab_list).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        chooseChild(page.getView(), 12);
        // The toast fills student_changed with the chosen child's name.
        assertEquals(String.format(text(R.string.student_changed), "امید"), toast());
        // The chosen child's id is kept in the preferences.
        assertEquals(12, prefs().getCurrentStudent());
        waitForTrip(map, END_104);
        assertEquals("TripID : 104 StudentID : 12", status(page));
        settle(page);
        // The child shown before is back in the drawer and can be chosen again.
        chooseChild(page.getView(), 11);
        assertEquals(11, prefs().getCurrentStudent());
        waitForTrip(map, END_102);
        assertEquals("TripID : 102 StudentID : 11", status(page));

        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.nav_recyclerView);
        // Drawer row 2 is the driver profile page, as in the row order checked in MainScreenTest.
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        View driverPage = ((NavigationPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(2).getView();
        TextView name = (TextView) driverPage.findViewById(R.id.name);
        // The page first shows the driver of child 11, the current child.
        waitUntil(() -> "رضا محمدی".equals(name.getText().toString()));
        // The driver page has its own selector; choosing child 12 there changes the driver shown
        // and the same stored current child as the map page.
        chooseChild(driverPage, 12);
        waitUntil(() -> "مهدی حسینی".equals(name.getText().toString()));
        assertEquals(12, prefs().getCurrentStudent());
    }

    @Test
    public void shareSendsTheServersTripLinkToTheChooser() throws Exception {
        server.activatePackage(1, 1);
        loggedIn(1);
        MainActivity main = openMain();
        GoogleMapFragment page = page(main, 0);
        waitForTrip(map(page), END_102);
        page.getView().findViewById(R.id.shareLink).performClick();
        Intent[] chooser = new Intent[1];
        // The assignment inside the lambda keeps the intent found, and polling waits because the
        // link is first fetched from the server.
        waitUntil(() -> (chooser[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the server's share address for trip 102, the current trip.
        assertEquals("http://127.0.0.1:8585/share/102", link);
        // Fetching the link over HTTP shows that it resolves to the trip's page; the bytes are
        // gathered whole before UTF-8 decoding, so a multi-byte character split across reads is
        // not broken.
        try (InputStream in = new URL(link).openStream()) {
            ByteArrayOutputStream page102 = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                page102.write(buffer, 0, n);
            assertTrue(new String(page102.toByteArray(), StandardCharsets.UTF_8).contains("<h1>سرویس ظهر</h1>"));
        }
    }

    /**
     * Builds one LocationInfo per latitude at the fixed longitude 51.4, each named "t" plus the
     * latitude, e.g. 35.70 gives "t35.7".
     */
    static LinkedList<LocationInfo> points(double... latitudes) {
        LinkedList<LocationInfo> points = new LinkedList<>();
        for (double latitude : latitudes)
            points.add(new LocationInfo(new LatLng(latitude, 51.4), "t" + latitude));
        return points;
    }

    @Test
    public void newBatchJoinsTheCachedTrackAndARepeatedEndAddsNothing() throws Exception {
        // LoginActivity serves only as a context for inflating the map layout and building
        // MapsUtils.
        LoginActivity activity = open(LoginActivity.class, null);
        View view = activity.getLayoutInflater().inflate(R.layout.map_fragment, null);
        MapsUtils utils = new MapsUtils(activity);
        GoogleMap[] ready = new GoogleMap[1];
        utils.initializeMap(view, new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ready[0] = googleMap;
            }
        });
        waitUntil(() -> ready[0] != null);
        GoogleMap map = ready[0];
        utils.drawPoints(points(35.70, 35.71));
        // drawPoints works asynchronously, so isLoading is polled before the next batch.
        waitUntil(() -> !utils.isLoading());
        utils.drawPoints(points(35.72, 35.73));
        waitUntil(() -> !utils.isLoading());
        List<LatLng> track = track(map);
        // The track still begins at the first batch's first point, so the second batch was added
        // to it, not drawn alone.
        assertEquals(new LatLng(35.70, 51.4), track.get(0));
        // The new segment starts at the previous batch's last point.
        assertEquals(Arrays.asList(new LatLng(35.71, 51.4), new LatLng(35.72, 51.4), new LatLng(35.73, 51.4)),
                track.subList(track.size() - 3, track.size()));
        // The helper's last point equals a fresh LocationInfo built the same way for 35.73.
        assertEquals(points(35.73).get(0), utils.getLastPoint());
        // Each point is clustered once, but the newest, which the car marker shows.
        Field clusters = MapsUtils.class.getDeclaredField("mClusterManager");
        clusters.setAccessible(true);
        assertEquals(3, ((ClusterManager<?>) clusters.get(utils)).getAlgorithm().getItems().size());
        // The line count before the repeat; sending the same end again must leave it and the track
        // unchanged.
        int lines = map.getPolylines().size();

        utils.drawPoints(points(35.72, 35.73));
        waitUntil(() -> !utils.isLoading());
        assertEquals(lines, map.getPolylines().size());
        assertEquals(track, track(map));
    }
}
