/*
 * Describes the outcome of an install as success and update flags plus a package name and error
 * text, and moves it through a Parcel with each flag stored as one byte ahead of the two strings.
 * makeFailure and getInstallErrorResult both build failure results, which differ in whether
 * packageName is null or empty.
 */
package com.garritix.main.li.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class LocInstallResult implements Parcelable {
    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;

    public LocInstallResult() {

    }

    public LocInstallResult(boolean isSuccess, boolean isUpdate, String packageName, String error) {
        this.isSuccess = isSuccess;
        this.isUpdate = isUpdate;
        this.packageName = packageName;
        this.error = error;
    }

    protected LocInstallResult(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1/0 bytes writeToParcel emits; the
        // read order must mirror the write order.
        this.isSuccess = in.readByte() != 0;
        this.isUpdate = in.readByte() != 0;
        this.packageName = in.readString();
        this.error = in.readString();
    }

    /**
     * Both flags stay false and packageName stays null, so only error is set.
     */
    public static LocInstallResult makeFailure(String error) {
        LocInstallResult result = new LocInstallResult();
        result.error = error;
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (isSuccess ? 1 : 0));
        parcel.writeByte((byte) (isUpdate ? 1 : 0));
        parcel.writeString(packageName);
        parcel.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocInstallResult> CREATOR = new Creator<LocInstallResult>() {
        @Override
        public LocInstallResult createFromParcel(Parcel source) {
            return new LocInstallResult(source);
        }

        @Override
        public LocInstallResult[] newArray(int size) {
            return new LocInstallResult[size];
        }
    };

    public static LocInstallResult getInstallErrorResult() {
        return new LocInstallResult(false, false, "", "");
    }
}
