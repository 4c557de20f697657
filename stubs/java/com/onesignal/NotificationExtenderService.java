// Stand-in for OneSignal's NotificationExtenderService: a push arrives as a start intent (extras "body", "additionalData").
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    /**
     * Returns true when the subclass has shown the push itself. The stand-in shows nothing either
     * way.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    /**
     * Hands the push carried by the intent to the subclass, then stops. An intent without
     * additional data carries no push.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("additionalData")) {
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = new OSNotificationPayload();
            result.payload.body = intent.getStringExtra("body");
            try {
                result.payload.additionalData = new JSONObject(intent.getStringExtra("additionalData"));
                onNotificationProcessing(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
