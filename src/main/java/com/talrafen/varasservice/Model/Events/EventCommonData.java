/*
 * Holds the fields shared by every push event and carries them through a Parcel. writeToParcel
 * writes type, tripid, studentid and message in that order, and the parcel constructor reads them
 * back in the same order. CREATOR rebuilds an instance, or an empty array of a given size, from a
 * parcel.
 */
package com.talrafen.varasservice.Model.Events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields every push carries, parsed by Gson from its additional data; the message is the push
 * body, set afterwards.
 */
public class EventCommonData implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR to rebuild the class from a parcel,
     * so it must keep that name and stay public.
     */
    public static final Creator<EventCommonData> CREATOR = new Creator<EventCommonData>() {
        @Override
        public EventCommonData createFromParcel(Parcel in) {
            return new EventCommonData(in);
        }

        @Override
        public EventCommonData[] newArray(int size) {
            return new EventCommonData[size];
        }
    };
    /**
     * "start", "end", "image" or "showcontent".
     */
    String type;
    String tripid;
    long studentid;
    String message;

    /**
     * Reads must match writeToParcel exactly. A field added to only one side, or moved, would
     * shift every later value into the wrong field.
     */
    protected EventCommonData(Parcel in) {
        type = in.readString();
        tripid = in.readString();
        studentid = in.readLong();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(tripid);
        dest.writeLong(studentid);
        dest.writeString(message);
    }

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public String getTripid() {
        return tripid;
    }

    public long getStudentid() {
        return studentid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
