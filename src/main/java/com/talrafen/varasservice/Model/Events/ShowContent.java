/*
 * Handles an event type that needs only a notification: doActions shows it and does nothing more.
 * StartTripEvent and ImageTripEvent build on this class and send a broadcast after the
 * notification.
 */
package com.talrafen.varasservice.Model.Events;

import android.content.Context;
import android.os.Parcel;

public class ShowContent extends EventBase {


    /**
     * CREATOR lets a parcelled ShowContent be rebuilt as its own class rather than as the abstract
     * base.
     */
    public static final Creator<ShowContent> CREATOR = new Creator<ShowContent>() {
        @Override
        public ShowContent createFromParcel(Parcel in) {
            return new ShowContent(in);
        }

        @Override
        public ShowContent[] newArray(int size) {
            return new ShowContent[size];
        }
    };

    public ShowContent(EventCommonData eventCommonData, String jsonString) {
        super(eventCommonData, jsonString);
    }

    public ShowContent(Parcel in) {
        super(in);
    }

    @Override
    public void doActions(Context context) {
        showNotification(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
