/*
 * Extends the platform Account with an isSystem flag that travels through a Parcel as one extra
 * byte, written after the account's own fields.
 */
package com.garritix.main.li.parcel;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

public class LocAccountWrapper extends Account {

    public boolean isSystem = false;

    public LocAccountWrapper(Parcel in) {
        super(in);
        // This must run after super(in) has consumed the account fields, which matches the order
        // writeToParcel uses; any byte other than 1 reads as false.
        isSystem = (in.readByte() == 1);
    }

    public LocAccountWrapper(String name, String type) {
        super(name, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByte(isSystem ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator<LocAccountWrapper> CREATOR = new Parcelable.Creator<LocAccountWrapper>() {
        public LocAccountWrapper createFromParcel(Parcel source) {
            return new LocAccountWrapper(source);
        }

        public LocAccountWrapper[] newArray(int size) {
            return new LocAccountWrapper[size];
        }
    };
}
