/*
 * Drives the history page, pager page 1, where a date, a child and a trip are picked and the
 * trip's points are drawn as one track. It also checks the Persian date text that SolarCalendar
 * makes from Unix time. Each new choice is waited on until the status line names the trip and the
 * track holds ten points. The sliding panel and a page left with a reply still pending are checked
 * too.
 */
package com.talrafen.varasservice;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Helpers.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {

    /** The trip's ten points are drawn as one line. */
    static boolean drawn(GoogleMapFragment page, GoogleMap map, long tripId) {
        // The space after the id keeps trip 101 from matching a status that names 1010.
        return MapTest.status(page).startsWith("TripID : " + tripId + " ") && MapTest.track(map).size() == 10;
    }

    @Test
    public void pickedDateChildAndTripAreDrawnAndThePanelSlides() throws Exception {
        server.activatePackage(1, 1);
        loggedIn(1);
        MainActivity main = openMain();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.nav_recyclerView);
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        GoogleMapFragment page = page(main, 1);
        View view = page.getView();
        Spinner students = (Spinner) view.findViewById(R.id.student_spinner);
        Spinner trips = (Spinner) view.findViewById(R.id.trip_spinner);
        GoogleMap map = MapTest.map(page);
        // Today and the first child are chosen at first: trip 101 of the two of today is drawn.
        waitUntil(() -> students.getCount() == 2 && trips.getCount() == 2 && drawn(page, map, 101));
        // Settling first keeps the next pick from racing the replies to this one.
        settle(page);

        // Yesterday, picked in the date picker's dialog: child 11's trip 103.
        PersianCalendar yesterday = new PersianCalendar();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        TextView date = (TextView) view.findViewById(R.id.date_content);
        date.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first three children are the year, month and day pickers, in that order.
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(yesterday.getPersianYear());
        ((NumberPicker) pickers.getChildAt(1)).setValue(yesterday.getPersianMonth());
        // setValue does not call the listener that fits the days to the month.
        ((NumberPicker) pickers.getChildAt(2)).setMaxValue(31);
        ((NumberPicker) pickers.getChildAt(2)).setValue(yesterday.getPersianDay());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> drawn(page, map, 103));
        // The label is year/month/day without zero padding, in locale digits.
        assertEquals(Utils.localeNumber(yesterday.getPersianYear() + "/" + yesterday.getPersianMonth() + "/" + yesterday.getPersianDay()),
                date.getText().toString());
        settle(page);

        // Child 12 had one trip yesterday, 105.
        students.setSelection(1);
        waitUntil(() -> "سرویس ظهر".equals(String.valueOf(trips.getSelectedItem())) && drawn(page, map, 105));
        assertEquals(new LatLng(35.715, 51.4302), MapTest.track(map).get(0));
        assertEquals(new LatLng(35.7005, 51.3902), MapTest.track(map).get(9));

        View panel = view.findViewById(R.id.history_panel);
        View toggle = view.findViewById(R.id.history_button);
        toggle.performClick();
        // The panel slides up by its full height, so y equals minus its height, and then back to
        // 0. The waits cover the animation.
        waitUntil(() -> panel.getHeight() > 0 && panel.getY() == -panel.getHeight());
        toggle.performClick();
        waitUntil(() -> panel.getY() == 0);

        // The first child picked again, and the page left before its trips come.
        synchronized (server) {
            students.setSelection(0);
            idleFor(200);
            leave(main);
        }
        // The late reply is handled with the page gone, and anything its handler throws fails the
        // test in stopServer.
        waitUntil(this::allAnswered);
    }

    @Test
    public void solarDateOfUnixTimeFollowsTheTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
            // 1700000000 is 2023-11-14 22:13:20 UTC. Tehran's +3:30 offset makes it 01:43 on the
            // next day, 1402/08/24.
            assertEquals("۱۴۰۲/۰۸/۲۴ ۰۱:۴۳", SolarCalendar.getDateTime(1700000000));
            // Nowruz 1402 began at 1679344200 (2023-03-20 20:30 UTC).
            assertEquals("۱۴۰۲/۰۱/۰۱ ۰۰:۰۰", SolarCalendar.getDateTime(1679344200));
            // One minute before that moment is still the last day of 1401.
            assertEquals("۱۴۰۱/۱۲/۲۹ ۲۳:۵۹", SolarCalendar.getDateTime(1679344200 - 60));
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("۱۴۰۲/۰۸/۲۳ ۲۲:۱۳", SolarCalendar.getDateTime(1700000000));
        } finally {
            // The JVM's zone is restored so later tests keep their own.
            TimeZone.setDefault(zone);
        }
    }
}
