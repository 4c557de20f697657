/*
 * Robolectric tests of the main screen as a logged-in parent sees it: the drawer rows and the
 * pager pages and titles they select, the back-button sequence, the change-password page and the
 * exit row. Each test marks a parent as logged in and opens MainActivity through helpers from
 * AppTestBase. It then drives views directly and polls with waitUntil, because the app answers
 * asynchronously from a test server whose stored parent data the tests also read back. The exit
 * test follows the restart from the main screen through the splash screen to a fresh main screen
 * that hands on to login.
 */
package com.talrafen.varasservice;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.LoginActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Activities.SplashScreenActivity;
import com.talrafen.varasservice.Fragments.AbouUsFragment;
import com.talrafen.varasservice.Fragments.BuyPackageFragment;
import com.talrafen.varasservice.Fragments.ChangePasswordFragment;
import com.talrafen.varasservice.Fragments.DiverProfileFragment;
import com.talrafen.varasservice.Fragments.EditParentProfileFragmrnt;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Fragments.GoogleMapHistoryFragment;
import com.talrafen.varasservice.Fragments.MessagesFragment;
import com.talrafen.varasservice.Fragments.NewsFragment;
import com.talrafen.varasservice.Fragments.ParentProfileFragment;
import com.talrafen.varasservice.Fragments.SendMessageFragment;
import com.talrafen.varasservice.Model.ParentProfile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Walks every drawer row with a page and checks that the row's text, the pager position, the
     * page's fragment class and the toolbar title all match one index in titles and pages. titles
     * has one entry more than pages, because row 11 is the exit row, which has no page and is only
     * checked for its text.
     */
    @Test
    public void drawerRowsOpenTheirPagesUnderTheirTitles() throws Exception {
        loggedIn(1);
        final MainActivity main = openMain();
        // The parent's name showing in the drawer header means the profile has loaded before the
        // pager is inspected.
        waitUntil(() -> "علی رضایی".equals(((TextView) main.findViewById(R.id.parent_name)).getText().toString()));
        ViewPager pager = main.findViewById(R.id.viewpager);
        TextView title = main.findViewById(R.id.title);
        // On opening, the pager sits on page 0, the map, and the title agrees.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(text(R.string.map), title.getText().toString());
        int[] titles = {R.string.map, R.string.history, R.string.driver_profile, R.string.parent_profile,
                R.string.parent_profile_edit, R.string.send_message, R.string.notifications, R.string.news,
                R.string.buy_package, R.string.change_password_title, R.string.about_us, R.string.exit};
        Class<?>[] pages = {GoogleMapFragment.class, GoogleMapHistoryFragment.class, DiverProfileFragment.class,
                ParentProfileFragment.class, EditParentProfileFragmrnt.class, SendMessageFragment.class,
                MessagesFragment.class, NewsFragment.class, BuyPackageFragment.class, ChangePasswordFragment.class,
                AbouUsFragment.class};
        // The drawer must hold exactly one row per title, 12 in all, so a row added or removed
        // fails here before the index walk.
        assertEquals(titles.length, ((RecyclerView) main.findViewById(R.id.nav_recyclerView)).getAdapter().getItemCount());
        // From the last page back, so that each tap moves the pager.
        for (int row = pages.length - 1; row >= 0; row--) {
            // clickRow returns the tapped row's text, which must be the title of the same index.
            assertEquals(text(titles[row]), clickRow(main, row));
            assertEquals(row, pager.getCurrentItem());
            // The fragment behind pager position row must be the class at that index, which ties
            // the drawer order to the pager adapter order.
            assertEquals(pages[row], page(main, row).getClass());
            assertEquals(text(titles[row]), title.getText().toString());
        }
        // Row 11 is only read, not tapped, since tapping it logs out;
        // exitRowLogsOutAndRestartsAtLogin covers that.
        assertEquals(text(R.string.exit), text(row(main, 11), R.id.nav_itme_text));
    }

    /** Back closes the open drawer, then returns to the map page, then exits on a second press within 2 s. */
    @Test
    public void backClosesDrawerThenGoesToMapThenExitsOnDoublePress() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Row 7 moves the pager off page 0, so the second back press has a page to return from.
        clickRow(main, 7);
        // Opened without animation so the drawer is open at once; only the closing has to be
        // stepped.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Robolectric draws no frames; computeScroll is what each drawn frame calls to move the drawer.
        waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first back press only closed the drawer and left the page where it was.
        assertEquals(7, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(text(R.string.map), ((TextView) main.findViewById(R.id.title)).getText().toString());
        main.onBackPressed();
        // On the map page with the drawer closed, back only shows the press-again toast.
        assertEquals(text(R.string.back_to_exit), toast());
        // Idling 2.1 s, past the 2 s window, lets the first press expire, so the next press starts
        // a new window instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // This press comes within 2 s of the previous one, so the activity finishes.
        assertTrue(main.isFinishing());
    }

    /** A short or unconfirmed password is refused; an accepted one is the server's password from then on. */
    @Test
    public void changePasswordPageChecksThenChangesPassword() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        View page = openPage(main, 9);
        TextView newPass = page.findViewById(R.id.newPass);
        TextView confirmPass = page.findViewById(R.id.confirmPass);
        final View button = page.findViewById(R.id.changePass);
        // Five characters is below the accepted length, so the new-password field shows the length
        // error.
        newPass.setText("12345");
        confirmPass.setText("12345");
        button.performClick();
        // getError may be null; String.valueOf turns null into the text "null", so a missing error
        // fails the comparison instead of throwing.
        assertEquals(text(R.string.password_lenth_error), String.valueOf(newPass.getError()));
        newPass.setText("654321");
        // Six characters passes the length check, but one differing digit gives the mismatch
        // toast.
        confirmPass.setText("654320");
        button.performClick();
        assertEquals(text(R.string.password_not_match), toast());
        assertEquals(View.VISIBLE, button.getVisibility());
        confirmPass.setText("654321");
        button.performClick();
        // Both conditions are polled together, so the check passes only once the request has
        // answered and the button is shown again.
        waitUntil(() -> text(R.string.passwoed_changed).equals(toast()) && button.getVisibility() == View.VISIBLE);
        // The server now holds the new password for parent 1.
        assertEquals("654321", serverParent(1, "password"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitRowLogsOutAndRestartsAtLogin() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        // Waiting for a stored ParentProfile makes sure the database exists before exit, so the
        // check that its file is gone afterwards means something.
        waitUntil(() -> ParentProfile.getFirst(ParentProfile.class) != null);
        clickRow(main, 11);
        // Logout clears the login flag, resets the user id to -1 and empties the OneSignal id.
        assertFalse(prefs().getLogedIn());
        assertEquals(-1, prefs().getUserID());
        assertEquals("", prefs().getOneSignalID());
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("database.db").exists());
        Intent restart = nextStarted(main);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The intent's flags are masked with both flags, so extra flags do not fail the check, yet
        // each of the two must be set.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, restart.getFlags() & newTask);
        SplashScreenActivity splash = open(SplashScreenActivity.class, restart);
        // Two seconds of main-looper time let the splash screen's posted work run, after which it
        // has started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Logged out, the main screen only hands on to Login: it asks for no location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions are denied before this screen opens, so any permission request it
        // made would be recorded by its shadow.
        MainActivity next = open(MainActivity.class, nextStarted(splash));
        assertTrue(next.isFinishing());
        assertNull(shadowOf(next).getLastRequestedPermission());
        assertEquals(LoginActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }
}
