/*
 * Robolectric tests of the buy-package page that the expired-package dialog leads to, for parent
 * 1, who starts without an active package. A shared helper taps the dialog's buy button, then
 * waits for the pager to reach page 8 and for the three seeded packages to be laid out. While a
 * package is needed, the tests expect the drawer locked closed and the pager refusing touches.
 * They follow the pay button out to the browser, resume the activity after the server activates a
 * package, relaunch after leaving, and leave with the server stopped;
 * GoogleMapFragment.packageBuyNeeded is the static flag read to see whether a purchase is still
 * required.
 */
package com.talrafen.varasservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The buy package page, reached as the app sends a parent without a package there. */
public class PackageTest extends AppTestBase {

    /** Taps the expired dialog's buy button; returns the package list of the page it opens. */
    private static RecyclerView buyFromExpiredDialog(final MainActivity main) throws Exception {
        waitUntil(() -> expiredDialog(main) != null);
        // The dialog's message is read from its decor view through the platform message id.
        assertEquals(text(R.string.error_package_expired_message), text(expiredDialog(main).getWindow().getDecorView(), android.R.id.message));
        expiredDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ViewPager pager = main.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getCurrentItem() == 8);
        final RecyclerView list = page(main, 8).getView().findViewById(R.id.recyclerView);
        // Row 1 must be laid out as well, since callers read it at once.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    private static boolean drawerLocked(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        return drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Test
    public void payButtonOpensTheServersPaymentAddress() throws Exception {
        loggedIn(1);
        final MainActivity main = openMain();
        RecyclerView list = buyFromExpiredDialog(main);
        assertTrue(drawerLocked(main));
        // The pager does not take a down event, so the user cannot swipe away from the page.
        assertFalse(((ViewPager) main.findViewById(R.id.viewpager)).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("بسته سه‌ماهه", text(second, R.id.title));
        assertEquals("۱,۳۵۰,۰۰۰ ریال ", text(second, R.id.price));
        second.performClick();
        // The package dialog is found by the tag "Fragment" and is used only once its view exists.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Fragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("Fragment").getView() != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("Fragment").getView();
        assertEquals("بسته سه‌ماهه", text(dialog, R.id.title));
        assertEquals("پیگیری زنده سرویس به مدت سه ماه", text(dialog, R.id.description));
        assertEquals("۱,۳۵۰,۰۰۰ ریال ", text(dialog, R.id.price));
        dialog.findViewById(R.id.pay).performClick();
        final Intent[] browser = {null};
        waitUntil(() -> (browser[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // Pay starts a VIEW intent to the server's payment address for the chosen package instead
        // of paying in the app.
        assertEquals("http://127.0.0.1:8585/pay/1/2", browser[0].getDataString());
        // Nothing was paid: the app stays on this page.
        assertTrue(drawerLocked(main));
        assertTrue(GoogleMapFragment.packageBuyNeeded);

        // Paid in the browser meanwhile: back in the app, the dialog's Buy asks the server again.
        server.activatePackage(1, 1);
        // The first opened activity is taken through leaving for the browser and coming back, so
        // its restart and resume code runs again.
        shown.get(0).pause().stop().restart().start().resume();
        buyFromExpiredDialog(main);
        // Once the server reports the package active, the flag clears and the drawer unlocks.
        waitUntil(() -> !GoogleMapFragment.packageBuyNeeded && !drawerLocked(main));
    }

    @Test
    public void activeFirstPackageUnlocksTheApp() throws Exception {
        loggedIn(1);
        MainActivity left = openMain();
        buyFromExpiredDialog(left);
        // Back twice leaves the locked page; the app opened again asks the server again.
        left.onBackPressed();
        left.onBackPressed();
        assertTrue(left.isFinishing());
        final MainActivity main = openMain();
        // The relaunched main screen asks the server again, and with no package yet the dialog
        // returns.
        waitUntil(() -> expiredDialog(main) != null);
        // Paid meanwhile.
        server.activatePackage(1, 1);
        RecyclerView list = buyFromExpiredDialog(main);
        // The buy page still opens from the dialog, but with the package now active nothing is
        // locked.
        assertFalse(GoogleMapFragment.packageBuyNeeded);
        assertFalse(drawerLocked(main));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a package while one is active only gives the already-activated toast.
        assertEquals(text(R.string.already_activated), toast());

        // Shown again with the server down, and left before the failure is handled.
        server.stop();
        // Leaving the buy page and returning makes it load again against the stopped server, and
        // leaving the activity first checks that the late failure is handled without a crash.
        clickRow(main, 9);
        clickRow(main, 8);
        leave(main);
        waitUntil(this::allAnswered);
    }
}
