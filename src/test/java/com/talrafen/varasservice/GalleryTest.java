/*
 * Drives the map page's gallery dialog. The first test opens the grid of the parent's pictures,
 * opens the newest one in a picture dialog, and checks that a pushed image event adds a fourth
 * item. The second stops the activity before an empty gallery reply is handled, then checks that
 * after it resumes the no-picture toast is shown and no gallery dialog is left.
 */
package com.talrafen.varasservice;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Helpers.SolarCalendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {

    /**
     * Grid items and the picture dialog both carry their time in an image_time view, so this reads
     * either one.
     */
    static String time(View item) {
        return ((TextView) item.findViewById(R.id.image_time)).getText().toString();
    }

    /** The dialog fragment shown under the tag, once it has its view. */
    static DialogFragment shown(MainActivity main, String tag) throws Exception {
        // The fragment and its view appear only after the transaction runs on the main looper,
        // which waitUntil drives.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void galleryShowsTheGridOpensAPictureAndTakesAPushedOne() throws Exception {
        server.activatePackage(1, 1);
        loggedIn(1);
        MainActivity main = openMain();
        GoogleMapFragment page = page(main, 0);
        page.getView().findViewById(R.id.myMapGaleryButton).performClick();
        RecyclerView grid = (RecyclerView) shown(main, "gallery Fragment").getView().findViewById(R.id.gallery_recyclerview);
        // The parent's three pictures, newest first: child 12's, taken today 26400 s after midnight.
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View newest = grid.findViewHolderForAdapterPosition(0).itemView;
        // Midnight today in the JVM's zone plus 26400 s is 07:20 local time. Building the expected
        // text with SolarCalendar keeps the check valid in any zone.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(SolarCalendar.getDateTime(today + 26400), time(newest));

        newest.performClick();
        DialogFragment picture = shown(main, "Galery Fragment");
        // The picture dialog shows the same time as the grid item that was tapped.
        assertEquals(time(newest), time(picture.getView()));
        picture.dismiss();

        PushEventTest.push("عکس جدید", "{\"type\":\"image\",\"tripid\":\"102\",\"studentid\":11,\"id\":9,"
                + "\"image\":\"http://127.0.0.1:8585/images/gallery_bus.png\",\"time\":1700000000}");
        waitUntil(() -> grid.getChildCount() == 4);
        // The pushed picture lands at position 3, after the three loaded ones.
        assertEquals(SolarCalendar.getDateTime(1700000000), time(grid.findViewHolderForAdapterPosition(3).itemView));
    }

    /** An empty gallery answered while the app is in the background is asked again when it is back. */
    @Test
    public void emptyGalleryAnsweredInTheBackgroundClosesWhenBack() throws Exception {
        server.activatePackage(2, 1);
        loggedIn(2);
        MainActivity main = openMain();
        ActivityController<?> controller = controller(main);
        // While the test holds the server's lock the reply is held back. The click's request goes
        // out, and the activity is paused, its state saved and then stopped before any reply
        // comes.
        synchronized (server) {
            page(main, 0).getView().findViewById(R.id.myMapGaleryButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        // The reply is handled while the activity is stopped.
        waitUntil(this::allAnswered);
        controller.restart().start().resume();
        waitUntil(() -> text(R.string.no_pic).equals(toast()) && allAnswered());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("gallery Fragment"));
    }
}
