package com.talrafen.varasservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrafen.standin.StandInServer;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Application.VarasApplication;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Helpers.MapsUtils;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Service.CustomObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on the port the app's server_url names, before each test, and gives the
 * tests a way to wait for replies that arrive on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    /** The activities shown, in the order they were opened. */
    protected static final List<ActivityController<?>> shown = new ArrayList<>();
    /** Server calls of this test whose reply the app's observer has not yet handled. */
    private final AtomicInteger unanswered = new AtomicInteger();
    /** What a reply's handler threw: on a device, RxJava hands it on as a crash of the app. */
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Uri.parse(text(R.string.server_url)).getPort());
        // Every server call of the app ends in a CustomObserver: it is counted until that is done.
        RxJavaPlugins.setOnObservableSubscribe(
                (observable, observer) -> observer instanceof CustomObserver ? counted(observer) : observer);
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Static state of the app survives between tests in one JVM; a process starts without it.
        GoogleMapFragment.packageBuyNeeded = false;
        Field receiver = NetworkChangeReceiver.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        Field observers = NetworkChangeReceiver.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(null)).clear();
        // As VarasApplication.onCreate did, now on this test's application.
        NetworkChangeReceiver.registerObserver(RuntimeEnvironment.getApplication(), (VarasApplication) RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : shown)
            controller.pause().stop().destroy();
        shown.clear();
        server.stop();
        if (!crashes.isEmpty())
            throw new AssertionError("the app crashed", crashes.get(0));
    }

    @SuppressWarnings("unchecked")
    private Observer<Object> counted(final Observer<Object> observer) {
        unanswered.incrementAndGet();
        return new Observer<Object>() {
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            public void onNext(Object value) {
                observer.onNext(value);
            }

            public void onError(Throwable e) {
                try {
                    observer.onError(e);
                } finally {
                    unanswered.decrementAndGet();
                }
            }

            public void onComplete() {
                try {
                    observer.onComplete();
                } finally {
                    unanswered.decrementAndGet();
                }
            }
        };
    }

    /**
     * Lets a map page settle as a person would before acting again: every server call sent is
     * answered and handled and the map has drawn its points, also after a pause in which a
     * selection still on its way can send more.
     */
    protected void settle(GoogleMapFragment page) throws Exception {
        Field field = GoogleMapFragment.class.getDeclaredField("mapUtils");
        field.setAccessible(true);
        MapsUtils utils = (MapsUtils) field.get(page);
        waitUntil(() -> allAnswered() && !utils.isLoading());
        idleFor(200);
        waitUntil(() -> allAnswered() && !utils.isLoading());
    }

    /** Every server call sent is answered and its reply handled. */
    protected boolean allAnswered() {
        return unanswered.get() == 0;
    }

    /** The parent as the server keeps it in its working data file, with its children and messages. */
    protected JsonObject storedParent(long id) throws IOException {
        String json;
        synchronized (server) { // the server writes the file while it holds its own lock
            json = new String(Files.readAllBytes(server.dataFile.toPath()), StandardCharsets.UTF_8);
        }
        for (JsonElement parent : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("parents"))
            if (parent.getAsJsonObject().get("id").getAsLong() == id)
                return parent.getAsJsonObject();
        return null;
    }

    /** A field of a parent as the server keeps it (null when unset). */
    protected String serverParent(long id, String field) throws IOException {
        JsonObject parent = storedParent(id);
        return parent.has(field) ? parent.get(field).getAsString() : null;
    }

    protected static SharedPreferenceHelper prefs() {
        return new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Logs a parent in the way LoginActivity leaves it: user id, then the logged-in flag. */
    protected static void loggedIn(long userId) {
        prefs().setUserID(userId);
        prefs().setLogedIn();
    }

    protected static MainActivity openMain() {
        return open(MainActivity.class, null);
    }

    /**
     * Starts an activity as the system does: one that finishes in onCreate is not shown. Shown ones
     * are closed after the test, so their map timers stop polling.
     */
    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            shown.add(controller);
        }
        return controller.get();
    }

    protected static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : shown)
            if (controller.get() == activity)
                return controller;
        return null;
    }

    /** The user leaves a shown activity: it is closed, and its pages leave it. */
    protected static void leave(Activity activity) {
        ActivityController<?> controller = controller(activity);
        shown.remove(controller);
        controller.pause().stop().destroy();
    }

    /** A page of the main screen, the fragment at that pager index. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** A drawer row, scrolled into view first when it is not laid out. */
    protected static View row(MainActivity main, final int index) throws Exception {
        final RecyclerView rows = main.findViewById(R.id.nav_recyclerView);
        if (rows.findViewHolderForAdapterPosition(index) == null) {
            rows.scrollToPosition(index);
            waitUntil(() -> rows.findViewHolderForAdapterPosition(index) != null);
        }
        return rows.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Taps a drawer row and returns its text. A row already laid out is tapped at once, without
     * running the main looper, so no reply is handled in between.
     */
    protected static String clickRow(MainActivity main, int index) throws Exception {
        View row = row(main, index);
        row.performClick();
        return text(row, R.id.nav_itme_text);
    }

    /** Taps a drawer row and returns the view of the page it opens. */
    protected static View openPage(MainActivity main, int index) throws Exception {
        clickRow(main, index);
        return page(main, index).getView();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The map's "package expired" dialog shown on this main screen, or null. */
    protected static AlertDialog expiredDialog(MainActivity main) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != main)
                context = ((ContextWrapper) context).getBaseContext();
            if (dialog instanceof AlertDialog && dialog.isShowing() && context == main)
                return (AlertDialog) dialog;
        }
        return null;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; replies come
     * from other threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    protected static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts (or, for an empty field, its hint) of the visible TextViews under a view. */
    protected static String screenText(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0)
                builder.append(textView.getText()).append('\n');
            else if (textView.getHint() != null)
                builder.append('[').append(textView.getHint()).append("]\n");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), builder);
    }
}
