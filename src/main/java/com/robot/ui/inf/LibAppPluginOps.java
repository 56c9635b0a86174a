package com.robot.ui.inf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.client.stub.ProxyPendingActivity;
import com.garritix.main.li.client.system.PackageManagerClient;
import com.garritix.main.li.client.system.ProviderCalls;
import com.garritix.main.li.helper.theme.DarkModeExtras;
import com.garritix.main.li.helper.utils.AbiUtils;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.server.ServiceProvider;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.li.server.robservice.am.StartupListener;

import java.util.List;
import java.util.Map;

/**
 * The app's door to the engine: start-up per process, the device's own apps ("outside"), the
 * clones ("inside": install, list, launch, stop, remove) and their shortcuts.
 */
public class LibAppPluginOps {
    private static ApkRequestListener appRequestListener;

    /**
     * The four kinds of process; initialize calls the one of this process.
     */
    public interface ClientInit {
        void onMainProcess();

        /**
         * A clone's process ("<host>:p<N>").
         */
        void onLocProcess();

        /**
         * The engine server's process ("<host>" + EnvConstants.PROCESS_SUFFIX).
         */
        void onServerProcess();

        /**
         * Any other process of the app.
         */
        void onLocalProcess();
    }

    /**
     * Results of installPackages: onRequestInstall once per APK (hasInstalled: the batch is done;
     * succ: this APK was installed, else msg says why). In the server process the listener given
     * to setAppRequestListener stands for a clone's own install / uninstall requests.
     */
    public interface ApkRequestListener {
        void onRequestInstall(String path, String packageName, boolean hasInstalled, boolean succ, String msg);

        void onRequestUninstall(String packageName);
    }

    public interface OnCreateShortcutListener {
        /**
         * The shortcut's name, given the app's label.
         */
        String getName(String name);

        /**
         * The shortcut's icon, given the app's; null keeps the app's.
         */
        Bitmap getIcon(Bitmap icon);
    }

    public interface LibUiCallback {
        void onAppOpened(String pkg, int userId) throws RemoteException;

        void onActivityResume(String pkg, android.content.ComponentName component);
    }

    /**
     * From the Application's attachBaseContext, in every process.
     */
    public static void startup(Context base, StartupListener listener) {
        ClientApplication.get().startup(base);
        if (listener != null) {
            listener.onStartup();
        }
    }

    /**
     * From the Application's onCreate: calls the callback of this process's kind.
     */
    public static void initialize(ClientInit init) {
        switch (ClientApplication.get().getProcessType()) {
            case ClientApplication.PROCESS_MAIN:
                init.onMainProcess();
                break;
            case ClientApplication.PROCESS_SERVER:
                init.onServerProcess();
                break;
            case ClientApplication.PROCESS_CLONE:
                init.onLocProcess();
                break;
            default:
                init.onLocalProcess();
        }
    }

    /**
     * Blocks until the engine server answers (asking starts it), giving up after about 10 s.
     */
    public static void waitForEngine() {
        for (int i = 0; i < 100 && !AppManager.get().isReady(); i++) {
            SystemClock.sleep(100);
        }
    }

    public static void setAppRequestListener(ApkRequestListener listener) {
        appRequestListener = listener;
    }

    /**
     * Whether the host runs 64-bit, so that 32-bit apps need the 32-bit helper engine.
     */
    public static boolean engineEnabled() {
        return AbiUtils.is64Bit();
    }

    /**
     * Whether the 32-bit helper app is installed.
     */
    public static boolean checkX32Exist() {
        return ClientApplication.get().isX32Enabled();
    }

    /**
     * Whether the device's app of that package runs in the host's runtime (same bitness); an app
     * without native code, or not installed, does.
     */
    public static boolean hasSameRuntime(String pkg) {
        String abi = primaryCpuAbi(pkg);
        return abi == null || AbiUtils.is64BitAbi(abi) == AbiUtils.is64Bit();
    }

    public static boolean is64BitsApp(String pkg) {
        return AbiUtils.is64BitAbi(primaryCpuAbi(pkg));
    }

    private static String primaryCpuAbi(String pkg) {
        PackageInfo info = getOutsidePackageInfo(pkg, 0);
        return info != null && info.applicationInfo != null
                ? openref.android.content.pm.ApplicationInfo.primaryCpuAbi.get(info.applicationInfo) : null;
    }

    /**
     * The device's own install of the package, or null.
     */
    public static PackageInfo getOutsidePackageInfo(String pkg, int flags) {
        try {
            return ClientApplication.get().getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static List<PackageInfo> getOutsideRealInstalledApps() {
        return ClientApplication.get().getPackageManager().getInstalledPackages(0);
    }

    public static PackageInfo getInsidePackageInfo(String pkg, int userId) {
        return PackageManagerClient.get().getPackageInfo(pkg, 0, userId);
    }

    public static String getHostPkg() {
        return ClientApplication.get().getHostPackageName();
    }

    /**
     * The 32-bit helper app is part of the engine, not an app to clone.
     */
    public static boolean isIgnorePkg(String pkg) {
        return HostInfo.HELPER_PACKAGE.equals(pkg);
    }

    public static LocInstalledApk getInstalledAppInfo(String pkg, int userId) {
        return AppManager.get().getInstalledApk(pkg, userId);
    }

    public static boolean isAppInstalledAsUser(int userId, String pkg) {
        return getInstalledAppInfo(pkg, userId) != null;
    }

    /**
     * Installs each APK path of the map with its flags, in order; see ApkRequestListener.
     */
    public static void installPackages(Map<String, Integer> pathToFlags, ApkRequestListener listener) {
        ClientApplication.get().installPackages(pathToFlags, listener);
    }

    /**
     * Removes the clone (the engine installs clones for user 0 only, so for all its users).
     * False when there was none.
     */
    public static boolean uninstallPackageAsUser(String pkg, int userId) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return false;
        }
        AppManager.get().removeApp(pkg);
        return true;
    }

    /**
     * The clone's launcher intent, or null when that user has no such clone or it has no
     * launcher activity.
     */
    public static Intent getLaunchIntent(String pkg, int userId) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return null;
        }
        return ClientApplication.get().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    public static void setPackageLaunch(int userId, String pkg, boolean launched) {
        new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),
                getHostPkg() + EnvConstants.SERVICE_AUTHORITY_SUFFIX)
                .setMethod(ServiceProvider.METHOD_SET_PACKAGE_LAUNCH)
                .setArg(pkg)
                .addArg(ServiceProvider.KEY_USER, userId)
                .addArg(ServiceProvider.KEY_LAUNCHED, launched)
                .call();
    }

    public static void setHomeAppPid(int pid) {
        RobServiceManager.get().setHomeAppPid(pid);
    }

    /**
     * Ends the clone's processes and their stub components.
     */
    public static void forceStopApp(String pkg) {
        RobServiceManager.get().killApp(pkg);
    }

    public static boolean createShortcut(int userId, String pkg, OnCreateShortcutListener listener) {
        return createShortcut(userId, pkg, null, listener, false);
    }

    /**
     * A shortcut that opens the clone in dark mode, with the given icon.
     */
    public static boolean createDarkShortcut(int userId, String pkg, Drawable icon, OnCreateShortcutListener listener) {
        return createShortcut(userId, pkg, icon, listener, true);
    }

    /**
     * Asks the launcher to pin a shortcut that opens the clone through ProxyPendingActivity.
     * False when there is no such clone or the launcher takes no shortcuts.
     */
    private static boolean createShortcut(int userId, String pkg, Drawable icon, OnCreateShortcutListener listener, boolean dark) {
        LocInstalledApk apk = getInstalledAppInfo(pkg, userId);
        ApplicationInfo info = apk != null ? apk.getApplicationInfo(userId) : null;
        if (info == null) {
            return false;
        }
        Context context = ClientApplication.get().getContext();
        PackageManager pm = context.getPackageManager();
        String name = info.loadLabel(pm).toString();
        Bitmap bitmap = toBitmap(icon != null ? icon : info.loadIcon(pm));
        if (listener != null) {
            name = listener.getName(name);
            Bitmap custom = listener.getIcon(bitmap);
            if (custom != null) {
                bitmap = custom;
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(context, ProxyPendingActivity.class.getName())
                .putExtra(ProxyIntents.packageNameExtra, pkg)
                .putExtra(ProxyIntents.vuidExtra, userId);
        if (dark) {
            intent.putExtra(DarkModeExtras.darkModeKey, true);
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, pkg + "@" + userId + (dark ? "@dark" : ""))
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
