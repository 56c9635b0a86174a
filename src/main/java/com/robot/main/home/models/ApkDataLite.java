/*
 * Parcelable holder of just a package name, an APK path and a selected flag, with no kind tag,
 * icon or PackageInfo. writeToParcel and the Parcel constructor must keep the same field order,
 * because the parcel stores values by position and not by name.
 */
package com.robot.main.home.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkDataLite implements Parcelable {
    public String packageName;
    public String apkPath;
    public boolean selected;

    public ApkDataLite(String packageName, String apkPath, boolean selected) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.selected = selected;
    }

    protected ApkDataLite(Parcel in) {
        packageName = in.readString();
        apkPath = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(apkPath);
        // Written as a single byte; the reader treats any nonzero byte as selected.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ApkDataLite> CREATOR = new Parcelable.Creator<ApkDataLite>() {
        @Override
        public ApkDataLite createFromParcel(Parcel in) {
            return new ApkDataLite(in);
        }

        @Override
        public ApkDataLite[] newArray(int size) {
            return new ApkDataLite[size];
        }
    };
}
