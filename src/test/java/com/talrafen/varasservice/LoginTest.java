/*
 * Drives the login screen. A known phone and password log parent 1 in: the user id and the
 * logged-in flag are stored, the login screen finishes with MainActivity as the next start, and
 * the push id kept in preferences reaches the server. The second test goes through empty fields,
 * no network, a wrong password and a suspended user in turn, and none of them logs anyone in.
 */
package com.talrafen.varasservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.LoginActivity;
import com.talrafen.varasservice.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void storedPasswordLogsInAndOpensMain() throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.email_phone)).setText("09120000001");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes itself once the server's reply is handled.
        waitUntil(() -> login.isFinishing());
        assertEquals(1, prefs().getUserID());
        assertTrue(prefs().getLogedIn());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Push registration started with the login: the server gets this device's push id.
        waitUntil(() -> prefs().getOneSignalID().equals(serverParent(1, "pushId")));
    }

    /** Empty fields, no network, a wrong password and a suspended user each give their message and log no one in. */
    @Test
    public void failedLoginsGiveTheirMessages() throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        final TextView mobile = login.findViewById(R.id.email_phone);
        TextView password = login.findViewById(R.id.password);
        final View button = login.findViewById(R.id.login_button);
        // Empty fields are caught before any request: both fields get an error, the button stays
        // visible and no toast appears.
        button.performClick();
        assertEquals(text(R.string.empty_field), String.valueOf(mobile.getError()));
        assertEquals(text(R.string.empty_field), String.valueOf(password.getError()));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(toast());

        mobile.setText("09120000001");
        password.setText("123456");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network the app sees no connection. The saved info is put back
        // afterwards so the later logins reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        // The no-internet toast comes at once, with no reply to wait for.
        assertEquals(text(R.string.no_internet), toast());
        assertEquals(View.VISIBLE, button.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        password.setText("654321");
        button.performClick();
        // Server replies arrive later, so these cases wait for the toast and for the button to be
        // visible again.
        waitUntil(() -> text(R.string.incorrect_username_password).equals(toast()) && button.getVisibility() == View.VISIBLE);

        mobile.setText("09120000003");
        password.setText("123456");
        button.performClick();
        waitUntil(() -> text(R.string.suspend_user).equals(toast()) && button.getVisibility() == View.VISIBLE);
        assertFalse(prefs().getLogedIn());
        assertFalse(login.isFinishing());
    }
}
