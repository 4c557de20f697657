// Stand-in for OneSignal's OSNotificationPayload: a push's text and its additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
