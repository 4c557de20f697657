// Stand-in for OneSignal's OSNotificationReceivedResult: the push handed to NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
