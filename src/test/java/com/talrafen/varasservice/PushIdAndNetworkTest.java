/*
 * Checks when the app sends its push id to the server and what it reloads when connectivity
 * returns. pushIdNotSent sets the login state directly in the preferences, leaving a push id that
 * the server lacks. The first two tests then trigger either an application restart or a
 * connectivity broadcast and wait for the server's copy. The last changes the server's data behind
 * the app's back with post and expects one broadcast to refresh both the header and the map page's
 * child list.
 */
package com.talrafen.varasservice;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talrafen.fablist.FabList;
import com.talrafen.varasservice.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertNull;

public class PushIdAndNetworkTest extends AppTestBase {

    /** Logged in with a push id the server has not taken yet: the push id came before the user id. */
    private static String pushIdNotSent() {
        // The login flags are set straight in prefs, so no login request has carried the push id
        // to the server.
        prefs().setLogedIn();
        prefs().setUserID(1L);
        return prefs().getOneSignalID();
    }

    @Test
    public void pushIdSentOnStartWhenLoggedIn() throws Exception {
        final String pushId = pushIdNotSent();
        assertNull(serverParent(1, "pushId"));
        RuntimeEnvironment.getApplication().onCreate();
        // The flag must also be cleared once the server holds the id.
        waitUntil(() -> pushId.equals(serverParent(1, "pushId")) && !prefs().getSendTokenNeded());
    }

    @Test
    public void pushIdSentWhenNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String pushId = pushIdNotSent();
        assertNull(serverParent(1, "pushId"));
        // A bare CONNECTIVITY_ACTION broadcast with no extras is enough to set off the send.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> pushId.equals(serverParent(1, "pushId")));
    }

    /** When the network returns the main screen refetches the parent's profile and the map page its child list. */
    @Test
    public void networkReturnReloadsProfileAndChildList() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        final TextView name = main.findViewById(R.id.parent_name);
        final FabList children = page(main, 0).getView().findViewById(R.id.fab_list);
        // Both the header name and the selected child must be loaded before the server changes, so
        // that the later wait sees a reload and not the first fetch.
        waitUntil(() -> "علی رضایی".equals(name.getText().toString()) && children.getSelecteItem() != null
                && "سارا".equals(children.getSelecteItem().title));
        // The new first name and the renamed child 11 can reach the screen only through a second
        // fetch.
        post("updateParentProfile", "userId=1&name=" + URLEncoder.encode("رضا", "UTF-8") + "&family=" + URLEncoder.encode("رضایی", "UTF-8")
                + "&telegramNumber=09120000001&students=" + URLEncoder.encode("[{\"childId\":11,\"name\":\"مریم\",\"family\":\"رضایی\"}]", "UTF-8"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> "رضا رضایی".equals(name.getText().toString()) && "مریم".equals(children.getSelecteItem().title));
    }

    /** Another client (the school's panel) changes the server's data. */
    private static void post(String endpoint, String form) throws Exception {
        // Posts a form to the server URL from resources, outside the app; the body is encoded as
        // UTF-8 so the Persian values arrive intact.
        HttpURLConnection connection = (HttpURLConnection) new URL(text(R.string.server_url) + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Opening the response stream sends the request and waits for the reply; closing it
        // releases the connection.
        connection.getInputStream().close();
    }
}
