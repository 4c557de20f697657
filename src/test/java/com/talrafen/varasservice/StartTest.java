/*
 * Checks the splash screen's timer and tap, and the digit conversion done by Utils.localeNumber.
 * The timer test advances the main looper by hand to find the moment the splash moves on, then
 * follows its intent into MainActivity, which for a user who is not logged in finishes and starts
 * LoginActivity.
 */
package com.talrafen.varasservice;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.LoginActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Activities.SplashScreenActivity;
import com.talrafen.varasservice.Helpers.Utils;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenMainSendsLoggedOutUserToLogin() {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        assertEquals(text(R.string.splash_version) + " ۱.۰", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        // Nothing has started at 1900 ms; 100 ms later, 2000 ms in all, the splash has finished
        // and started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, next);
        // No login was set up, so MainActivity finishes at once and starts LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** A tap opens MainActivity at once; the timer that fires later opens no second one. */
    @Test
    public void tapOpensMainOnce() {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        splash.findViewById(R.id.splash_layout).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Three seconds goes past the 2000 ms mark found above, yet no second start follows the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted(splash));
    }

    /** Latin digits become Persian ones; other characters and null stay as they are. */
    @Test
    public void localeNumberGivesPersianDigits() {
        // Each of 0 to 9 becomes its Persian digit, while the space, the Latin letter, the hyphen
        // and the Persian letter pass through unchanged.
        assertEquals("۰۹۱۲۳۴۵۶۷۸ a-ب", Utils.localeNumber("0912345678 a-ب"));
        assertNull(Utils.localeNumber(null));
    }
}
