package com.garritix.main.li.parcel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.garritix.main.li.os.AppPaths;

/**
 * The engine's record of one cloned app: where its APK is, the flags it was installed with, the
 * virtual users it is installed for and, per user, whether it was launched or suspended. The
 * PackageInfo is the one read from the APK at install time.
 */
public class LocInstalledApk implements Parcelable {
    public String packageName;
    public String apkPath;
    public int installFlags;
    public PackageInfo packageInfo;
    public int[] installedUsers = new int[0];
    public int[] launchedUsers = new int[0];
    public int[] suspendedUsers = new int[0];
    public boolean silent;

    public LocInstalledApk(String packageName, String apkPath, int installFlags, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.installFlags = installFlags;
        this.packageInfo = packageInfo;
    }

    protected LocInstalledApk(Parcel in) {
        packageName = in.readString();
        apkPath = in.readString();
        installFlags = in.readInt();
        packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        installedUsers = in.createIntArray();
        launchedUsers = in.createIntArray();
        suspendedUsers = in.createIntArray();
        silent = in.readByte() != 0;
    }

    public boolean isLaunched(int userId) {
        return contains(launchedUsers, userId);
    }

    public int[] getInstalledUsers() {
        return installedUsers;
    }

    public boolean isInstalled(int userId) {
        return contains(installedUsers, userId);
    }

    /**
     * The app's info as the clone of that user sees it: code from the engine's copy of the APK,
     * data in the user's own folder. Null when the APK gave no info.
     */
    public ApplicationInfo getApplicationInfo(int userId) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo info = new ApplicationInfo(packageInfo.applicationInfo);
        info.sourceDir = apkPath;
        info.publicSourceDir = apkPath;
        info.dataDir = AppPaths.getUserPackageDir(userId, packageName).getPath();
        return info;
    }

    public static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }

    /**
     * ids with id added (on) or removed (off).
     */
    public static int[] with(int[] ids, int id, boolean on) {
        if (contains(ids, id) == on) {
            return ids;
        }
        if (on) {
            int[] result = java.util.Arrays.copyOf(ids, ids.length + 1);
            result[ids.length] = id;
            return result;
        }
        int[] result = new int[ids.length - 1];
        int n = 0;
        for (int i : ids) {
            if (i != id) result[n++] = i;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(apkPath);
        dest.writeInt(installFlags);
        dest.writeParcelable(packageInfo, flags);
        dest.writeIntArray(installedUsers);
        dest.writeIntArray(launchedUsers);
        dest.writeIntArray(suspendedUsers);
        dest.writeByte((byte) (silent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocInstalledApk> CREATOR = new Creator<LocInstalledApk>() {
        @Override
        public LocInstalledApk createFromParcel(Parcel source) {
            return new LocInstalledApk(source);
        }

        @Override
        public LocInstalledApk[] newArray(int size) {
            return new LocInstalledApk[size];
        }
    };
}
