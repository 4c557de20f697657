/*
 * A buyable package that is both a database row, through its ActiveAndroid columns on CachedModel,
 * and a Parcelable. The five column fields are the only data that writeToParcel and the parcel
 * constructor pass, and both handle them in the same order.
 */
package com.talrafen.varasservice.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A package the parent can buy. Status 1 means it is active.
 */
@Table(name = "PackageData")
public class PackageData extends CachedModel implements Parcelable {

    public static final Creator<PackageData> CREATOR = new Creator<PackageData>() {
        @Override
        public PackageData createFromParcel(Parcel in) {
            return new PackageData(in);
        }

        @Override
        public PackageData[] newArray(int size) {
            return new PackageData[size];
        }
    };
    @Column(name = "PackageId")
    long packageId;
    @Column(name = "Title")
    String title;
    @Column(name = "Detail")
    String detail;
    @Column(name = "Price")
    long price;
    @Column(name = "Status")
    int status;

    /**
     * The database layer builds rows through a public no-argument constructor. Without it, loading
     * stored packages would fail.
     */
    public PackageData() {
    }

    /**
     * Reads packageId, title, detail, price and status in writeToParcel's order. The database row
     * id is not in the parcel, so a rebuilt copy carries only these five values.
     */
    protected PackageData(Parcel in) {
        packageId = in.readLong();
        title = in.readString();
        detail = in.readString();
        price = in.readLong();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(packageId);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeLong(price);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getPackageId() {
        return packageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * In rials.
     */
    public long getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }
}
