/*
 * Keeps login state, user id, push id, a token-send flag, the current student and the trip id in
 * one private preferences file named by a string resource. Every setter writes through a single
 * editor made in the constructor and commits at once. Getters fall back to false, -1 or an empty
 * string when a key is absent, except the token flag, which defaults to true. logout removes the
 * push tag, clears every key, deletes the local database and then calls Utils.restart.
 */
package com.talrafen.varasservice.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;
import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Application.VarasApplication;
import com.talrafen.varasservice.R;

public class SharedPreferenceHelper {

    private static final String LOGED_IN = "loged_in";
    private static final String USER_ID = "user_id";
    private static final String ONE_SIGNAL_ID = "one_signal_id";
    private static final String SEND_TOKEN_NEEDE = "send_token_needed";
    private static final String CURRENT_SATUDENT_ID = "current_student_id";
    private static final String TRIP_ID = "trip_id";
    private final Context context;

    /**
     * One editor serves every setter; each commit is synchronous, so the value is on disk when the
     * setter returns.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * A null context is rejected at once, since every method depends on it.
     */
    public SharedPreferenceHelper(Context context) {
        if (context == null)
            throw new NullPointerException("Attemp to create SharedPreferenceHelper with Null context");
        else {
            this.context = context;
            sharedPreferences = getSharedPreferences();
            editor = sharedPreferences.edit();
        }
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public void setLogedIn() {
        editor.putBoolean(LOGED_IN, true);
        // OneSignal is started only after the login flag is saved; the cast needs the application
        // object to be a VarasApplication.
        editor.commit();
        ((VarasApplication) context.getApplicationContext()).initializeOneSignal();
    }

    public boolean getLogedIn() {
        return sharedPreferences.getBoolean(LOGED_IN, false);
    }

    public void setUserID(Long userID) {
        editor.putLong(USER_ID, userID);
        editor.commit();
    }

    public long getUserID() {
        // Returns -1 when no user id has been saved.
        return sharedPreferences.getLong(USER_ID, -1);
    }

    public void logout(BaseActivity activity) {
        OneSignal.deleteTag(Tag.ONE_SIGNAL_TAG);
        // Clears every key in this preferences file, not just the login flag.
        editor.clear().commit();
        context.deleteDatabase(Tag.DATA_BASE_NAME);
        Utils.restart(context, 1);

    }

    public void setOneSignalID(String oneSignalID) {
        editor.putString(ONE_SIGNAL_ID, oneSignalID);
        editor.commit();
    }

    public String getOneSignalID() {
        return sharedPreferences.getString(ONE_SIGNAL_ID, "");
    }

    public void setSendTokenNeeded(boolean isNeeded) {
        editor.putBoolean(SEND_TOKEN_NEEDE, isNeeded);
        editor.commit();
    }

    public boolean getSendTokenNeded() {
        // Defaults to true, so a token send counts as needed until this is set to false.
        return sharedPreferences.getBoolean(SEND_TOKEN_NEEDE, true);
    }

    public void setTripID(String tripID) {
        editor.putString(TRIP_ID, tripID);
        editor.commit();
    }

    public String getTripId() {
        return sharedPreferences.getString(TRIP_ID, "");
    }

    public void setCurrentSatudent(long studentID) {
        editor.putLong(CURRENT_SATUDENT_ID, studentID);
        editor.commit();
    }

    public long getCurrentStudent() {
        return sharedPreferences.getLong(CURRENT_SATUDENT_ID, -1);
    }
}
