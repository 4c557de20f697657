/*
 * Picture record that Gson fills from an event's JSON and that is parcelled along with that event.
 * Only id, image and time cross a parcel.
 */
package com.talrafen.varasservice.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryPic implements Parcelable {


    public static final Creator<GalleryPic> CREATOR = new Creator<GalleryPic>() {
        @Override
        public GalleryPic createFromParcel(Parcel in) {
            return new GalleryPic(in);
        }

        @Override
        public GalleryPic[] newArray(int size) {
            return new GalleryPic[size];
        }
    };
    long id;
    String image;
    long time;
    /**
     * Set only when Gson parses JSON. It is neither written to nor read from a parcel, so after
     * unparcelling getStudentid returns 0.
     */
    long studentid;

    /**
     * Reads id, image and time in the same order writeToParcel writes them; changing one side
     * alone would shift every later field.
     */
    protected GalleryPic(Parcel in) {
        id = in.readLong();
        image = in.readString();
        time = in.readLong();
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(image);
        dest.writeLong(time);
    }

    public long getTime() {
        return time;
    }

    public long getStudentid() {
        return studentid;
    }
}
