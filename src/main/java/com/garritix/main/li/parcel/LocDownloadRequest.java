/*
 * Carries a download request's id, package name and three notification strings across a Parcel as
 * plain public fields.
 */
package com.garritix.main.li.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class LocDownloadRequest implements Parcelable {
    public long id;
    public String packageName;
    public String notificationPkg;
    public String notificationClass;
    public String notificationextras;

    /**
     * Leaves id at 0 and all strings null, so callers fill the public fields directly.
     */
    public LocDownloadRequest() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (one long, then four
     * strings); changing either side alone shifts every later value.
     */
    public LocDownloadRequest(Parcel in) {
        this.id = in.readLong();
        this.packageName = in.readString();
        this.notificationPkg = in.readString();
        this.notificationClass = in.readString();
        this.notificationextras = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(packageName);
        parcel.writeString(notificationPkg);
        parcel.writeString(notificationClass);
        parcel.writeString(notificationextras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocDownloadRequest> CREATOR = new Creator<LocDownloadRequest>() {
        @Override
        public LocDownloadRequest createFromParcel(Parcel source) {
            return new LocDownloadRequest(source);
        }

        @Override
        public LocDownloadRequest[] newArray(int size) {
            return new LocDownloadRequest[size];
        }
    };
}
