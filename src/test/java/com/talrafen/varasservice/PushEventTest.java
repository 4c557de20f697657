/*
 * Checks how push messages reach the app. push builds the intent the push receiver service gets,
 * with body and additionalData extras, and runs it through a Robolectric service. The first test
 * pushes each type at an open map page and watches the polylines, toasts, polling flag and gallery
 * button, then compares the notification texts. The second taps a notification with no activity
 * open and then another one while MainActivity is open, checking the chosen child, the map status
 * and the gallery. The last test parses each push type directly through
 * EventBase.createEventFromJson.
 */
package com.talrafen.varasservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Model.Events.EndTripEvent;
import com.talrafen.varasservice.Model.Events.EventBase;
import com.talrafen.varasservice.Model.Events.ImageTripEvent;
import com.talrafen.varasservice.Model.Events.ShowContent;
import com.talrafen.varasservice.Model.Events.StartTripEvent;
import com.talrafen.varasservice.Service.NotificationExtender;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushEventTest extends AppTestBase {

    /** Hands a push to the app's receiver as the push service does. */
    static void push(String body, String additionalData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationExtender.class)
                .putExtra("body", body).putExtra("additionalData", additionalData);
        // startCommand(0, 1) passes no flags and start id 1; a new service instance is built and
        // started for each push.
        Robolectric.buildService(NotificationExtender.class, intent).create().startCommand(0, 1);
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far, read from Robolectric's shadow of the
        // NotificationManager; the tests pick theirs out by text.
        return shadowOf(manager).getAllNotifications();
    }

    static boolean polling(GoogleMapFragment page) throws Exception {
        // Reads the private contuniuGetting field by reflection; the tests take true to mean the
        // map page is still polling for the trip.
        Field field = GoogleMapFragment.class.getDeclaredField("contuniuGetting");
        field.setAccessible(true);
        return field.getBoolean(page);
    }

    @Test
    public void pushesShowNotificationsAndReachTheOpenMap() throws Exception {
        server.activatePackage(1, 1);
        loggedIn(1);
        MainActivity main = openMain();
        GoogleMapFragment page = page(main, 0);
        GoogleMap map = MapTest.map(page);
        // The trip must be drawn and polling active before the start push, so that the push's
        // effect is seen against a known map.
        MapTest.waitForTrip(map, MapTest.END_102);
        assertTrue(polling(page));
        // Kept to show that the start push removes the polyline already drawn.
        Polyline drawn = map.getPolylines().get(0);

        push("سرویس حرکت کرد", "{\"type\":\"start\",\"tripid\":\"102\",\"studentid\":11}");
        // The map is cleared and the trip fetched afresh.
        waitUntil(() -> !map.getPolylines().contains(drawn) && MapTest.track(map).size() == 10);
        assertEquals(text(R.string.start_path), toast());

        // The newest polyline is the one drawn after the start push, and the end push must leave
        // it on the map.
        Polyline started = map.getPolylines().get(map.getPolylines().size() - 1);
        push("سرویس رسید", "{\"type\":\"end\",\"tripid\":\"102\",\"studentid\":11}");
        waitUntil(() -> text(R.string.end_path).equals(toast()));
        // The end push stops the polling, but the next check shows it clears nothing.
        assertFalse(polling(page));
        // The ended trip stays drawn.
        assertTrue(map.getPolylines().contains(started));

        // An image push for the shown trip and student marks the gallery button with the pink
        // tint.
        push("عکس جدید", "{\"type\":\"image\",\"tripid\":\"102\",\"studentid\":11,\"id\":9,\"image\":\"http://127.0.0.1:8585/images/gallery_bus.png\",\"time\":1700000000}");
        ImageView gallery = (ImageView) page.getView().findViewById(R.id.myMapGaleryButton);
        waitUntil(() -> MapTest.tint(R.color.pink).equals(gallery.getColorFilter()));

        // showcontent carries an empty tripid and only a student.
        push("خبر تازه", "{\"type\":\"showcontent\",\"tripid\":\"\",\"studentid\":11}");
        // Comparing sets ignores order and repeats: each push's text must appear at least once,
        // and no other text may appear.
        Set<String> shown = new HashSet<>();
        for (Notification notification : notifications())
            shown.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(new HashSet<>(Arrays.asList("سرویس حرکت کرد", "سرویس رسید", "عکس جدید", "خبر تازه")), shown);
    }

    @Test
    public void notificationTapOpensMainOnThatChild() throws Exception {
        server.activatePackage(1, 1);
        loggedIn(1);
        // Pushed before any activity exists, so the notification's content intent is the only way
        // into the app here.
        push("سرویس حرکت کرد", "{\"type\":\"start\",\"tripid\":\"104\",\"studentid\":12}");
        // The saved intent is the one the notification's PendingIntent would start; opening
        // MainActivity with it plays the tap.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = open(MainActivity.class, tap);
        // The tap switches the current student to 12, taken from the push, and the map then shows
        // trip 104 for that child.
        assertEquals(12, prefs().getCurrentStudent());
        GoogleMapFragment page = page(main, 0);
        MapTest.waitForTrip(MapTest.map(page), MapTest.END_104);
        assertEquals("TripID : 104 StudentID : 12", MapTest.status(page));

        // A picture taken today on trip 104, tapped while the app is open: the gallery shows it.
        long taken = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 26400;
        // The time is a fixed offset past today's local midnight, so the picture falls on today as
        // the comment above requires; its shown date is compared through SolarCalendar below.
        push("عکس جدید", "{\"type\":\"image\",\"tripid\":\"104\",\"studentid\":12,\"id\":2,"
                + "\"image\":\"http://127.0.0.1:8585/images/gallery_school.png\",\"time\":" + taken + "}");
        // Only the image push has this text in this test, so the loop leaves its content intent in
        // tap.
        for (Notification notification : notifications())
            if (notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("عکس جدید"))
                tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Delivers the tap to the activity that is already open through onNewIntent instead of
        // creating a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        RecyclerView grid = (RecyclerView) GalleryTest.shown(main, "gallery Fragment").getView().findViewById(R.id.gallery_recyclerview);
        // The wait is for three cells, and the first must show the pushed picture's time as
        // formatted by SolarCalendar.getDateTime.
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals(SolarCalendar.getDateTime(taken), GalleryTest.time(grid.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void eachPushTypeMakesItsEvent() {
        // Each type string picks the event class; the second argument differs on each call, but no
        // assertion reads it.
        EventBase start = EventBase.createEventFromJson("{\"type\":\"start\",\"tripid\":\"101\",\"studentid\":11}", "a");
        assertEquals(StartTripEvent.class, start.getClass());
        assertEquals(EndTripEvent.class, EventBase.createEventFromJson("{\"type\":\"end\",\"tripid\":\"101\",\"studentid\":11}", "b").getClass());
        assertEquals(ShowContent.class, EventBase.createEventFromJson("{\"type\":\"showcontent\",\"studentid\":11}", "c").getClass());
        // An image push carries its gallery picture, whose image, time and student id come from
        // the JSON fields.
        ImageTripEvent image = (ImageTripEvent) EventBase.createEventFromJson(
                "{\"type\":\"image\",\"tripid\":\"101\",\"studentid\":12,\"id\":7,\"image\":\"http://x/p.png\",\"time\":1700000000}", "d");
        assertEquals("http://x/p.png", image.getGalleryPic().getImage());
        assertEquals(1700000000L, image.getGalleryPic().getTime());
        assertEquals(12, image.getGalleryPic().getStudentid());
        // An unknown type gives null rather than an event or an exception.
        assertNull(EventBase.createEventFromJson("{\"type\":\"other\",\"studentid\":11}", "e"));
    }
}
