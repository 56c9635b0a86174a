/*
 * Pairs a notification id and tag with an optional Notification and moves them through a Parcel.
 * equals and hashCode rest only on id and tag, so records with the same key match in hash-based
 * collections whatever notification they hold.
 */
package com.garritix.main.li.parcel;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LocNotificationRecord implements Parcelable {

    public int id;
    public String tag;
    public Notification notification;

    public LocNotificationRecord(int id, String tag) {
        this.id = id;
        this.tag = tag;
        notification = null;
    }

    protected LocNotificationRecord(Parcel in) {
        id = in.readInt();
        tag = in.readString();
        // A leading int flag marks whether a Notification follows; when it is 0, nothing more is
        // read and notification stays null.
        int hasNotification = in.readInt();
        if (hasNotification != 0) {
            notification = Notification.CREATOR.createFromParcel(in);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocNotificationRecord) {
            LocNotificationRecord other = (LocNotificationRecord) o;
            // TextUtils.equals treats two null tags as equal.
            return id == other.id && TextUtils.equals(tag, other.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null tag adds nothing, so id 5 with a null tag hashes to 5, which stays consistent
        // with equals.
        int hash = id;
        if (tag != null) {
            hash += tag.hashCode();
        }
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(tag);
        if (notification != null) {
            parcel.writeInt(1);
            notification.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    public static final Creator<LocNotificationRecord> CREATOR = new Creator<LocNotificationRecord>() {
        @Override
        public LocNotificationRecord createFromParcel(Parcel in) {
            return new LocNotificationRecord(in);
        }

        @Override
        public LocNotificationRecord[] newArray(int size) {
            return new LocNotificationRecord[size];
        }
    };
}
