package com.talrafen.varasservice;

import android.widget.TextView;

import com.talrafen.varasservice.Activities.LoginActivity;
import com.talrafen.varasservice.Activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void storedPasswordLogsInAndOpensMain() throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.email_phone)).setText("09120000001");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> login.isFinishing());
        assertEquals(1, prefs().getUserID());
        assertTrue(prefs().getLogedIn());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
