/*
 * Carries one APK's package name, path, selection state, install flags and PackageInfo between
 * Android components as a Parcelable, and marks itself as the full kind through ApkKind.
 * writeToParcel stores the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. Icon and label are never written, so a copy rebuilt through CREATOR has both
 * null.
 */
package com.robot.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkData extends ApkKind implements Parcelable {

    public String packageName;
    public String apkPath;
    public boolean selected;
    public int installFlags;
    public Drawable icon;
    public CharSequence label;
    public PackageInfo packageInfo;

    public ApkData() {
    }

    protected ApkData(Parcel in) {
        packageName = in.readString();
        apkPath = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        selected = in.readByte() != 0;
        installFlags = in.readInt();
        packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(apkPath);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(installFlags);
        dest.writeParcelable(packageInfo, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApkData> CREATOR = new Creator<ApkData>() {
        @Override
        public ApkData createFromParcel(Parcel in) {
            return new ApkData(in);
        }

        @Override
        public ApkData[] newArray(int size) {
            return new ApkData[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        ApkData apk;

        if (!(obj instanceof ApkData))
            return false;

        apk = (ApkData) obj;
        // Equality rests on packageName alone, so entries that differ only in path or flags
        // compare equal. The receiver's packageName must be non-null.
        return this.packageName.equals(apk.packageName);
    }

    @Override
    public int getAppType() {
        return TYPE_FULL;
    }
}
