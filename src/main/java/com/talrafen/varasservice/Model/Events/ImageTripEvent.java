/*
 * Adds a picture to a content event. The same JSON that held the common fields is parsed a second
 * time into a GalleryPic, which then travels with the event through parcels and the local
 * broadcast.
 */
package com.talrafen.varasservice.Model.Events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrafen.varasservice.Model.GalleryPic;

import java.lang.reflect.Modifier;

/**
 * Shows the notification, then broadcasts the event, which carries the picture, under EVENT_TAG as
 * MainActivity reads it.
 */
public class ImageTripEvent extends ShowContent {

    public static final Creator<ImageTripEvent> CREATOR = new Creator<ImageTripEvent>() {
        @Override
        public ImageTripEvent createFromParcel(Parcel in) {
            return new ImageTripEvent(in);
        }

        @Override
        public ImageTripEvent[] newArray(int size) {
            return new ImageTripEvent[size];
        }
    };
    private final GalleryPic galleryPic;

    /**
     * The payload is read twice, once by createEventFromJson for the common fields and once here
     * for the picture fields, so both classes map from one JSON object.
     */
    public ImageTripEvent(EventCommonData eventCommonData, String jsonString) {
        super(eventCommonData, jsonString);
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();
        galleryPic = gson.fromJson(jsonString, GalleryPic.class);
    }

    public ImageTripEvent(Parcel in) {
        super(in);
        // Read after the base fields because writeToParcel appends galleryPic after them; changing
        // the order on only one side would misread the parcel.
        this.galleryPic = in.readParcelable(GalleryPic.class.getClassLoader());
    }

    @Override
    public void doActions(Context context) {
        // ShowContent's doActions shows the notification before the broadcast goes out.
        super.doActions(context);
        sendMessageToActivity(context);
    }

    @Override
    protected void sendMessageToActivity(Context context) {
        Intent intent = new Intent(NOTIFICATION_ACTION);
        Bundle b = new Bundle();
        b.putParcelable(EVENT_TAG, this);
        // Unlike the base version, this also puts the student ID from the common data beside the
        // event, because GalleryPic's own studentid field is not carried through a parcel.
        b.putLong(STUDENT_ID, eventCommonData.getStudentid());
        intent.putExtra(EVENT_TAG, b);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(galleryPic, flags);
    }

    public GalleryPic getGalleryPic() {
        return galleryPic;
    }
}
