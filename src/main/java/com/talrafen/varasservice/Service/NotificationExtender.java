package com.talrafen.varasservice.Service;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.talrafen.varasservice.Model.Events.EventBase;

/**
 * The push receiver: turns each push into an event and runs its actions.
 */
public class NotificationExtender extends NotificationExtenderService {

    /**
     * The additional data picks the event type, the body becomes its message. An unknown type
     * gives no event. Returns true because the event shows its own notification.
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        EventBase event = EventBase.createEventFromJson(receivedResult.payload.additionalData.toString(),
                receivedResult.payload.body);
        if (event != null)
            event.doActions(this);
        return true;
    }
}
