/*
 * Parcelable copy of one stack frame. It is built only from a Parcel, since the only constructor
 * reads one, and it is turned back into standard frame text by toString.
 */
package com.garritix.main.li.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stack frame of a clone's crash, as ClientManager.reportCrash carries it.
 */
public class LocStacktraceElement implements Parcelable {
    public String className;
    public String methodName;
    public String fileName;
    public int lineNumber;

    /**
     * These reads must follow the order and types in writeToParcel exactly, or the fields get
     * swapped or shifted.
     */
    protected LocStacktraceElement(Parcel in) {
        className = in.readString();
        methodName = in.readString();
        fileName = in.readString();
        lineNumber = in.readInt();
    }

    @Override
    public String toString() {
        // Uses the standard frame format, for example "a.B.run(B.java:12)". A null file name
        // prints as "Unknown Source", and line -2 as "Native Method".
        return new StackTraceElement(className, methodName, fileName, lineNumber).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(methodName);
        dest.writeString(fileName);
        dest.writeInt(lineNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocStacktraceElement> CREATOR = new Creator<LocStacktraceElement>() {
        @Override
        public LocStacktraceElement createFromParcel(Parcel source) {
            return new LocStacktraceElement(source);
        }

        @Override
        public LocStacktraceElement[] newArray(int size) {
            return new LocStacktraceElement[size];
        }
    };
}
