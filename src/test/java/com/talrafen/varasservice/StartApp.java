package com.talrafen.varasservice;

import android.app.Activity;
import android.content.Intent;

import com.talrafen.varasservice.Activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not part of the test run): starts the stand-in server, then the app from
 * its launcher screen under Robolectric, follows the screens it opens by itself and prints the one it
 * comes to with the texts it shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = open(SplashScreenActivity.class, null);
        print(activity);
        idleFor(2500);
        Intent next;
        while ((next = nextStarted(activity)) != null) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            idleFor(1000);
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.print(screenText(activity.getWindow().getDecorView()));
    }
}
