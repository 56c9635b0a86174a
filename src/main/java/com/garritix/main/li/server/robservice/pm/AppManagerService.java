/*
 * Holds the clones as LocInstalledApk records in an insertion-ordered map by package name, loaded
 * from packages.ini in the constructor and saved whole after each change, each change made while
 * holding the apks lock. installApp parses the APK, falling back to an installed app whose source
 * dir is that path, and copies it unless INSTALL_DEPEND_SYSTEM is set. During the copy the package
 * sits in copying, so isLocked reports it. After the copy the record is stored or replaced and the
 * host and observers are told. removeApp and clearData kill the clone's processes through
 * RobServiceManager before deleting its directories, and the process queries are passed straight
 * to it.
 */
package com.garritix.main.li.server.robservice.pm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.helper.ParcelPersister;
import com.garritix.main.li.helper.utils.AbiUtils;
import com.garritix.main.li.helper.utils.FileUtils;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.li.os.LocalUserHandle;
import com.garritix.main.li.parcel.LocInstallResult;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.parcel.LocStacktraceElement;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.li.server.robservice.notification.RemoteServiceRegistry;
import com.garritix.main.location.interfaces.ClientManager;
import com.garritix.main.location.interfaces.LocPackageObserver;
import com.garritix.main.location.interfaces.Observer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The clone manager, in the engine server: installs an APK as a clone (a copy under AppPaths, or
 * the installed app's own APK with INSTALL_DEPEND_SYSTEM), keeps one LocInstalledApk per clone in
 * a file, removes clones, and answers the rest of ClientManager. Published in the service
 * registry under EnvConstants.APP_SERVICE.
 */
public class AppManagerService extends ClientManager.Stub {
    /**
     * Install flag: use the APK of the app installed on the device in place, without a copy.
     */
    public static final int INSTALL_DEPEND_SYSTEM = 32;
    /**
     * Parse flags so the PackageInfo carries activities, services, receivers, providers and
     * meta-data; the stored record keeps it, and RobPackageManager reads the providers from it.
     */
    private static final int COMPONENT_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;

    private static AppManagerService instance;

    private final Context context;
    /**
     * Insertion order makes listInstalledApks and the file list clones in install order; an update
     * puts an existing key again, which keeps its first place.
     */
    private final Map<String, LocInstalledApk> apks = new LinkedHashMap<>();
    private final RemoteCallbackList<LocPackageObserver> listeners = new RemoteCallbackList<>();
    private final Persister persister = new Persister();
    /**
     * Packages whose APK is being copied; it has its own lock, separate from apks, so isLocked
     * never waits on the map.
     */
    private final Set<String> copying = new HashSet<>();
    /**
     * A single observer, set by registerObserver and returned by getService; a later registration
     * replaces the earlier one.
     */
    private Observer observer;

    /**
     * The map starts empty before load, so the instance holds just what the file had.
     */
    AppManagerService(Context context) {
        this.context = context;
        persister.load();
    }

    /**
     * Starts the clone manager of this (server) process and publishes it.
     */
    public static synchronized void systemReady(Context context) {
        // Published only after construction, so the records are already loaded when a client first
        // reaches it through the registry.
        instance = new AppManagerService(context);
        RemoteServiceRegistry.getInstance().publish(EnvConstants.APP_SERVICE, instance);
    }

    /**
     * The clone manager of this process (the server), for calls outside the ClientManager
     * contract that ServiceProvider takes.
     */
    public static synchronized AppManagerService get() {
        return instance;
    }

    @Override
    public LocInstallResult installApp(String path, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, COMPONENT_FLAGS);
        // getPackageArchiveInfo gives null for a path it cannot parse; then installed apps are
        // searched for one whose APK sits at that exact path.
        if (info == null) {
            info = findInstalledBySourceDir(pm, path);
        }
        if (info == null) {
            return LocInstallResult.makeFailure("cannot parse package: " + path);
        }
        String pkg = info.packageName;
        String apkPath = path;
        // Without INSTALL_DEPEND_SYSTEM (bit 32) the APK is copied to the package's APK path and
        // the record points at the copy; with the bit set, the given path is recorded as is.
        if ((flags & INSTALL_DEPEND_SYSTEM) == 0) {
            File target = AppPaths.getPackageApk(pkg);
            // Added before the copy and removed in finally, so isLocked is true only while the
            // copy runs, also when it throws.
            synchronized (copying) {
                copying.add(pkg);
            }
            try {
                FileUtils.copyFile(new File(path), target);
            } catch (IOException e) {
                // On a failed copy no record is stored or changed; an existing clone keeps its
                // earlier record.
                return new LocInstallResult(false, false, pkg, "copy failed: " + e.getMessage());
            } finally {
                synchronized (copying) {
                    copying.remove(pkg);
                }
            }
            apkPath = target.getPath();
        }
        boolean update;
        // The record is built fresh from the new PackageInfo; on an update the per-user state
        // (installed, launched, suspended users and the silent flag) is carried over, so an update
        // doesn't drop the clone for other users, while a new clone is installed for the owner
        // only.
        synchronized (apks) {
            LocInstalledApk old = apks.get(pkg);
            update = old != null;
            LocInstalledApk apk = new LocInstalledApk(pkg, apkPath, flags, info);
            if (update) {
                apk.installedUsers = old.installedUsers;
                apk.launchedUsers = old.launchedUsers;
                apk.suspendedUsers = old.suspendedUsers;
                apk.silent = old.silent;
            } else {
                apk.installedUsers = new int[]{LocalUserHandle.USER_OWNER};
            }
            apks.put(pkg, apk);
            persister.save();
        }
        // The owner's data directory is created on update too; mkdirs leaves an existing one
        // alone.
        AppPaths.getUserPackageDir(LocalUserHandle.USER_OWNER, pkg).mkdirs();
        // Called outside the apks lock, so observer callbacks never run while the map is held.
        notifyChanged(pkg, true);
        return new LocInstallResult(true, update, pkg, null);
    }

    /**
     * Walks every installed package with the full component flags; the first whose sourceDir or
     * publicSourceDir equals the path wins.
     */
    private static PackageInfo findInstalledBySourceDir(PackageManager pm, String path) {
        for (PackageInfo info : pm.getInstalledPackages(COMPONENT_FLAGS)) {
            ApplicationInfo ai = info.applicationInfo;
            if (ai != null && (path.equals(ai.sourceDir) || path.equals(ai.publicSourceDir))) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void removeApp(String pkg) {
        LocInstalledApk apk;
        synchronized (apks) {
            // The record is removed and saved first, so other callers already see the clone gone
            // while its processes are killed and files deleted; an unknown package returns with no
            // broadcast.
            apk = apks.remove(pkg);
            if (apk == null) {
                return;
            }
            persister.save();
        }
        RobServiceManager.get().killApp(pkg);
        FileUtils.deleteDir(AppPaths.getPackageDir(pkg));
        // Uses the removed record's installedUsers so each user's data directory is deleted.
        for (int userId : apk.installedUsers) {
            FileUtils.deleteDir(AppPaths.getUserPackageDir(userId, pkg));
        }
        notifyChanged(pkg, false);
    }

    /**
     * Tells the host app (LibAction.Receiver broadcast) and the registered observers.
     */
    private void notifyChanged(String pkg, boolean added) {
        // setPackage limits the broadcast to the host app's own package.
        context.sendBroadcast(new Intent(added ? EnvConstants.ACTION_PACKAGE_ADDED : EnvConstants.ACTION_PACKAGE_REMOVED)
                .setPackage(context.getPackageName())
                .putExtra(EnvConstants.EXTRA_PACKAGE, pkg));
        synchronized (listeners) {
            // beginBroadcast and finishBroadcast must pair and can't nest; holding listeners keeps
            // two notifications from overlapping.
            int n = listeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    if (added) {
                        listeners.getBroadcastItem(i).onPackageInstalled(pkg);
                    } else {
                        listeners.getBroadcastItem(i).onPackageUninstalled(pkg);
                    }
                } catch (RemoteException e) {
                    // a dead observer is dropped by the list
                }
            }
            listeners.finishBroadcast();
        }
    }

    @Override
    public LocInstalledApk getInstalledApk(String pkg, int userId) {
        synchronized (apks) {
            LocInstalledApk apk = apks.get(pkg);
            // Null both for an unknown package and for a clone not installed for that user;
            // hasAccess, clearData and getLabels rely on that. In this process the caller gets the
            // stored record itself.
            return apk != null && apk.isInstalled(userId) ? apk : null;
        }
    }

    @Override
    public List<LocInstalledApk> listInstalledApks(int userId) {
        List<LocInstalledApk> result = new ArrayList<>();
        synchronized (apks) {
            for (LocInstalledApk apk : apks.values()) {
                if (apk.isInstalled(userId)) {
                    result.add(apk);
                }
            }
        }
        return result;
    }

    /**
     * The clones of that user. The code asks only with source 1 (the user's own clones), which is
     * what listInstalledApks gives.
     */
    @Override
    public List<LocInstalledApk> listInstalledApksFrom(int userId, int source) {
        // source is not read.
        return listInstalledApks(userId);
    }

    @Override
    public int getCount() {
        synchronized (apks) {
            return apks.size();
        }
    }

    @Override
    public boolean isRegistered(String pkg) {
        synchronized (apks) {
            return apks.containsKey(pkg);
        }
    }

    @Override
    public boolean hasAccess(String pkg, int userId) {
        return getInstalledApk(pkg, userId) != null;
    }

    /**
     * Clones run under the host's uid.
     */
    @Override
    public boolean isAllowed(int uid, String pkg) {
        // The uid must equal this process's own uid and the package must have a record.
        return uid == android.os.Process.myUid() && isRegistered(pkg);
    }

    /**
     * Whether the clone's app is also installed on the device.
     */
    @Override
    public boolean isTrusted(String pkg) {
        // A lookup with flags 0; any installed package of that name counts, whatever its version.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A suspended clone stays installed but is marked off for that user.
     */
    @Override
    public void setEnabled(int userId, String pkg, boolean enable) {
        synchronized (apks) {
            LocInstalledApk apk = apks.get(pkg);
            if (apk != null) {
                // Only an existing clone is changed; the user id is not checked against
                // installedUsers.
                apk.suspendedUsers = LocInstalledApk.with(apk.suspendedUsers, userId, !enable);
                persister.save();
            }
        }
    }

    @Override
    public void setEnabledAsync(int userId, String pkg, boolean enable) {
        setEnabled(userId, pkg, enable);
    }

    @Override
    public boolean isSuspended(int userId, String pkg) {
        synchronized (apks) {
            LocInstalledApk apk = apks.get(pkg);
            return apk != null && LocInstalledApk.contains(apk.suspendedUsers, userId);
        }
    }

    /**
     * Marks the clone launched (or not) for that user; LocInstalledApk.isLaunched reads it back.
     */
    public void setPackageLaunch(int userId, String pkg, boolean launched) {
        synchronized (apks) {
            LocInstalledApk apk = apks.get(pkg);
            if (apk != null) {
                apk.launchedUsers = LocInstalledApk.with(apk.launchedUsers, userId, launched);
                persister.save();
            }
        }
    }

    /**
     * A clone whose APK is being copied in is locked.
     */
    @Override
    public boolean isLocked(String pkg) {
        synchronized (copying) {
            return copying.contains(pkg);
        }
    }

    @Override
    public boolean setSilent(String pkg, boolean silent) {
        synchronized (apks) {
            LocInstalledApk apk = apks.get(pkg);
            // False both for an unknown package and when the flag already has that value; in
            // either case nothing is saved.
            if (apk == null || apk.silent == silent) {
                return false;
            }
            apk.silent = silent;
            persister.save();
            return true;
        }
    }

    @Override
    public void clearData(String pkg) {
        RobServiceManager.get().killApp(pkg);
        // Data is cleared only when the clone is installed for the owner, and the users come from
        // that record; the kill above happens regardless.
        LocInstalledApk apk = getInstalledApk(pkg, LocalUserHandle.USER_OWNER);
        if (apk != null) {
            for (int userId : apk.installedUsers) {
                File dir = AppPaths.getUserPackageDir(userId, pkg);
                FileUtils.deleteDir(dir);
                // Recreated empty so the clone's data directory exists for its next run.
                dir.mkdirs();
            }
        }
    }

    @Override
    public boolean isRunning(int userId, String pkg) {
        return RobServiceManager.get().isAppRunning(userId, pkg);
    }

    @Override
    public int[] getPids(String pkg) {
        return RobServiceManager.get().getPids(pkg);
    }

    @Override
    public void stopTask(int taskId) {
        RobServiceManager.get().stopTask(taskId);
    }

    /**
     * Stops every running clone.
     */
    @Override
    public void shutdown() {
        RobServiceManager.get().killAll();
    }

    /**
     * 1 once the records are loaded (always, past the constructor).
     */
    @Override
    public int getState() {
        return 1;
    }

    /**
     * 64 or 32: the bitness clones run with in this engine.
     */
    @Override
    public int getMode() {
        return AbiUtils.is64Bit() ? 64 : 32;
    }

    @Override
    public void registerListener(LocPackageObserver observer) {
        listeners.register(observer);
    }

    @Override
    public void unregisterListener(LocPackageObserver observer) {
        listeners.unregister(observer);
    }

    @Override
    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public Observer getService() {
        return observer;
    }

    /**
     * Reads the records again from their file.
     */
    @Override
    public void refresh() {
        synchronized (apks) {
            // Cleared first because readData only puts entries; without it, clones no longer in
            // the file would stay.
            apks.clear();
            persister.load();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * The clone's label, from the info its APK gave.
     */
    @Override
    public String[] getLabels(String pkg) {
        LocInstalledApk apk = getInstalledApk(pkg, LocalUserHandle.USER_OWNER);
        // No owner record, or no ApplicationInfo from it, gives an empty array.
        ApplicationInfo info = apk != null ? apk.getApplicationInfo(LocalUserHandle.USER_OWNER) : null;
        return info != null ? new String[]{info.loadLabel(context.getPackageManager()).toString()} : new String[0];
    }

    /**
     * A clone crashed: its processes end and the crash listener hears of it.
     */
    @Override
    public void reportCrash(String owner, String msg, String info, LocStacktraceElement el) {
        LibLog.e("AppManagerService", "crash of " + owner + ": " + msg + " " + info + (el != null ? " at " + el : ""));
        RobServiceManager.get().onAppCrash(owner, msg);
    }

    /**
     * File format: int count, then count LocInstalledApk parcels.
     */
    private class Persister extends ParcelPersister {
        Persister() {
            super(AppPaths.getDataFile("packages.ini"));
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void writeData(Parcel p) {
            // Every save call in this class is made holding apks, so the map can't change while it
            // is written.
            p.writeInt(apks.size());
            for (LocInstalledApk apk : apks.values()) {
                apk.writeToParcel(p, 0);
            }
        }

        @Override
        public void readData(Parcel p) {
            int n = p.readInt();
            for (int i = 0; i < n; i++) {
                LocInstalledApk apk = LocInstalledApk.CREATOR.createFromParcel(p);
                // Keyed by the parcel's packageName; if the file holds a name twice, the later
                // entry wins.
                apks.put(apk.packageName, apk);
            }
        }
    }
}
