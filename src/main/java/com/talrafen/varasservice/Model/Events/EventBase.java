/*
 * Turns an incoming JSON payload into a typed event and carries it through the app.
 * createEventFromJson parses the shared fields and picks a subclass by the type field. Each
 * subclass's doActions then shows a notification and, for some types, broadcasts the event
 * locally. Events are Parcelable so they can travel in an Intent bundle. Every subclass parcels
 * the raw JSON and the common data first, in the order this base class writes them, and only then
 * its own fields.
 */
package com.talrafen.varasservice.Model.Events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Helpers.Utils;

import java.lang.reflect.Modifier;

public abstract class EventBase implements Parcelable {

    public static final String NOTIFICATION_ACTION = "notification_action";
    public static final String EVENT_TAG = "event_tag";
    public static final String MAP_POINT_TAG = "map_point_tag";
    public static final String GALLERY_PIC_TAG = "gallery_pic_tag";
    public static final String STUDENT_ID = "student_id";
    String jsonString;
    EventCommonData eventCommonData;

    /**
     * Reads fields in the same order writeToParcel writes them, JSON text first and then common
     * data; subclasses read their own fields only after this.
     */
    protected EventBase(Parcel in) {
        jsonString = in.readString();
        eventCommonData = in.readParcelable(EventCommonData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
        dest.writeParcelable(eventCommonData, flags);
    }

    public EventBase(EventCommonData eventCommonData, String jsonString) {
        this.eventCommonData = eventCommonData;
        this.jsonString = jsonString;
    }

    /**
     * Returns null for any type other than start, end, image or showcontent, so callers must check
     * the result before calling doActions. The message argument is stored in the parsed common
     * data, so the notification and any receiver see it. For example, a payload whose type is
     * "end" yields an EndTripEvent that holds the same JSON text.
     */
    public static EventBase createEventFromJson(final String jsonString, String message) {
        EventBase event = null;
        // Gson skips final, transient and static fields, so constants and final members of the
        // target class are never filled from the JSON.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();
        EventCommonData eventCommonData = gson.fromJson(jsonString, EventCommonData.class);
        eventCommonData.setMessage(message);
        switch (String.valueOf(eventCommonData.getType())) {
            case "start":
                event = new StartTripEvent(eventCommonData, jsonString);
                break;
            case "end":
                event = new EndTripEvent(eventCommonData, jsonString);
                break;
            case "image":
                event = new ImageTripEvent(eventCommonData, jsonString);
                break;
            case "showcontent":
                event = new ShowContent(eventCommonData, jsonString);
                break;
            default:
                event = null;
                break;
        }
        return event;
    }

    public abstract void doActions(Context context);

    /**
     * Stores this event's trip ID in shared preferences for later reads.
     */
    protected void setTripID(Context context) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        sharedPreferenceHelper.setTripID(eventCommonData.getTripid());
    }

    protected void showNotification(Context context) {
        Utils.createNotification(context, MainActivity.class, SolarCalendar.getCurrentDateTime(), eventCommonData);
    }

    /**
     * Wraps the event in a Bundle under EVENT_TAG and puts that Bundle into the Intent under the
     * same key. A receiver registered for NOTIFICATION_ACTION must read the Bundle first and then
     * the Parcelable from it. LocalBroadcastManager keeps the broadcast inside this app's process.
     */
    protected void sendMessageToActivity(Context context) {
        Intent intent = new Intent(NOTIFICATION_ACTION);
        Bundle b = new Bundle();
        b.putParcelable(EVENT_TAG, this);
        intent.putExtra(EVENT_TAG, b);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
