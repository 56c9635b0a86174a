package com.garritix.main.li.parcel;

/**
 * A running clone process: its package and the memory it uses, in KB.
 */
public class LocProcessInfo {
    public String packageName;
    public long memUsed;

    public LocProcessInfo(String packageName, long memUsed) {
        this.packageName = packageName;
        this.memUsed = memUsed;
    }
}
