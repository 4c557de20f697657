/*
 * Sets up process-wide services once when the app process starts: crash and analytics reporting,
 * push notifications for a logged-in user, the ActiveAndroid database with its model tables, a
 * network listener and a replacement default font. The application context is kept in a static
 * field so helpers can reach a context without being handed one. Both the push-id callback and
 * every network change end in Utils.sendToken, which reads its values from SharedPreferenceHelper.
 */
package com.talrafen.varasservice.Application;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.onesignal.OneSignal;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Tag;
import com.talrafen.varasservice.Helpers.TypefaceUtil;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.AboutInfo;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.DriverProfile;
import com.talrafen.varasservice.Model.PackageData;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.NetworkChangeReceiver;

import io.fabric.sdk.android.Fabric;

public class VarasApplication extends Application implements NetworkChangeReceiver.NetworkListener {
    /**
     * Assigned in onCreate, so getContext returns null to any code that runs before the
     * Application is created.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the rest of setup, so the steps below run with reporting already active.
        Fabric.with(this, new Answers(), new Crashlytics(), new CrashlyticsNdk());
        // Must be assigned before getContext() is used on the following lines.
        mContext = getApplicationContext();
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
        // OneSignal is started only when preferences say the user is logged in. Otherwise push
        // setup waits until initializeOneSignal is called explicitly.
        if (preferenceHelper.getLogedIn())
            initializeOneSignal();
        innitializeORM();
        // The application itself is the listener, so every network state change re-sends the token
        // through onNetworkStateChange.
        NetworkChangeReceiver.registerObserver(getContext(), this);
        // Replaces the "SERIF" typeface across the app with the bundled font from
        // getDefaultTypeFace.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", VarasApplication.getDefaultTypeFace(getAssets()));
    }


    public void initializeOneSignal() {
        OneSignal.startInit(this).inFocusDisplaying(null).init();
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                // The id is saved before sendToken is called with the same helper, so sendToken
                // reads preferences that already hold the new OneSignal id.
                SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(mContext);
                preferenceHelper.setOneSignalID(userId);
                Utils.sendToken(preferenceHelper);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
            }
        });
    }

    private void innitializeORM() {
        // Five model classes are registered here. A model left out of this list is not known to
        // ActiveAndroid.
        Configuration config = new Configuration.Builder(this)
                .setDatabaseName(Tag.DATA_BASE_NAME)
                .setModelClasses(AboutInfo.class, DriverProfile.class, ParentProfile.class, Child.class,
                        PackageData.class)
                .create();
        ActiveAndroid.initialize(config);
    }

    @Override
    public void onNetworkStateChange(boolean networkAvailable) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
        Utils.sendToken(preferenceHelper);
    }

    public static Typeface getDefaultTypeFace(AssetManager assetManager) {
        // Builds a new Typeface from the asset on each call, and the fragments call this on every
        // view update.
        return Typeface.createFromAsset(assetManager, "fonts/irantelegram.ttf");
    }
}
