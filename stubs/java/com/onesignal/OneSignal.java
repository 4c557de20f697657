// Stand-in for the OneSignal push SDK (reaches no push server): init builder, a push id made once and kept, tags.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    private static final String PREFERENCES = "onesignal_standin";
    private static final String PUSH_ID = "push_id";
    private static Context appContext;

    /**
     * How a push that arrives while the app is in front is shown.
     */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Nothing is shown by this stand-in, so the option is not kept.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Answers at once with this device's push id, made on the first call and kept in the
     * stand-in's own preferences. There is no registration id without a push server.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String pushId = preferences.getString(PUSH_ID, null);
        if (pushId == null) {
            pushId = UUID.randomUUID().toString();
            preferences.edit().putString(PUSH_ID, pushId).commit();
        }
        handler.idsAvailable(pushId, null);
    }

    /**
     * No tags are kept without a push server, so there is nothing to remove.
     */
    public static void deleteTag(String key) {
    }
}
