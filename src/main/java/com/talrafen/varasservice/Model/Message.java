/*
 * An inbox message that can be written into a Parcel and rebuilt from it. writeToParcel and the
 * parcel constructor both handle id, title, message and time in that order, and CREATOR creates
 * instances and arrays from a parcel.
 */
package com.talrafen.varasservice.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    long id;
    String title;
    String message;
    /**
     * Unix seconds.
     */
    long time;

    /**
     * Keeps the order writeToParcel uses: long, string, string, long. If the two sides differ,
     * every later field is read wrongly.
     */
    protected Message(Parcel in) {
        id = in.readLong();
        title = in.readString();
        message = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
