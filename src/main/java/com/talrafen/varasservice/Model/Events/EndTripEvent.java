/*
 * Trip-end event with no behaviour of its own: doActions comes from StartTripEvent, so it shows
 * the notification and then broadcasts itself locally.
 */
package com.talrafen.varasservice.Model.Events;

import android.os.Parcel;

public class EndTripEvent extends StartTripEvent {


    /**
     * Its own CREATOR makes a parcelled instance come back as an EndTripEvent rather than a
     * StartTripEvent.
     */
    public static final Creator<EndTripEvent> CREATOR = new Creator<EndTripEvent>() {
        @Override
        public EndTripEvent createFromParcel(Parcel in) {
            return new EndTripEvent(in);
        }

        @Override
        public EndTripEvent[] newArray(int size) {
            return new EndTripEvent[size];
        }
    };

    public EndTripEvent(Parcel in) {
        super(in);
    }

    public EndTripEvent(EventCommonData eventCommonData, String jsonString) {
        super(eventCommonData, jsonString);
    }
}
