/*
 * Holds a virtual user's id, name and flags. It can be built directly or rebuilt from a Parcel, in
 * the same order writeToParcel uses.
 */
package com.garritix.main.li.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One virtual user of the engine.
 */
public class LocUserInfo implements Parcelable {
    public int id;
    public String name;
    public int flags;

    public LocUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }

    /**
     * The field order must match writeToParcel: id, then name, then flags.
     */
    protected LocUserInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        flags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // this.flags is required because the parameter flags shadows the field; without it, the
        // Parcel write flags would be stored instead of the user's flags.
        dest.writeInt(this.flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocUserInfo> CREATOR = new Creator<LocUserInfo>() {
        @Override
        public LocUserInfo createFromParcel(Parcel source) {
            return new LocUserInfo(source);
        }

        @Override
        public LocUserInfo[] newArray(int size) {
            return new LocUserInfo[size];
        }
    };
}
