/*
 * Trip-start event. It shows the notification through ShowContent, then broadcasts itself locally
 * so a listening screen can react. EndTripEvent reuses this behaviour unchanged.
 */
package com.talrafen.varasservice.Model.Events;

import android.content.Context;
import android.os.Parcel;

public class StartTripEvent extends ShowContent {

    public static final Creator<StartTripEvent> CREATOR = new Creator<StartTripEvent>() {
        @Override
        public StartTripEvent createFromParcel(Parcel in) {
            return new StartTripEvent(in);
        }

        @Override
        public StartTripEvent[] newArray(int size) {
            return new StartTripEvent[size];
        }
    };

    public StartTripEvent(EventCommonData eventCommonData, String jsonString) {
        super(eventCommonData, jsonString);
    }

    public StartTripEvent(Parcel in) {
        super(in);
    }

    @Override
    public void doActions(Context context) {
        // The notification comes first and the broadcast second.
        super.doActions(context);
        sendMessageToActivity(context);
    }
}
