/*
 * A news item that can be written into a Parcel and rebuilt from it. writeToParcel and the parcel
 * constructor move id, title, detail and time in the same order, and CREATOR creates instances
 * from a parcel.
 */
package com.talrafen.varasservice.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class News implements Parcelable {

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
    long id;
    String title;
    String detail;
    /**
     * Unix seconds.
     */
    long time;

    /**
     * Must follow writeToParcel's order: id, title, detail, time.
     */
    protected News(Parcel in) {
        id = in.readLong();
        title = in.readString();
        detail = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public long getTime() {
        return time;
    }
}
