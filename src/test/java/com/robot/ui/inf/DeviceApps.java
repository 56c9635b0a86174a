package com.robot.ui.inf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Apps of the device in Robolectric's package manager, each with a launcher activity and an APK file (a small zip:
 * the engine finds the package by that sourceDir), cloned and launched as the app does it, in the engine its
 * BaseApplication started.
 */
public final class DeviceApps {
    private DeviceApps() {
    }

    /** Installs the device app, its launcher activity pkg.MainActivity, with these providers; returns its APK's path. */
    public static String install(String pkg, String label, ProviderInfo... providers) throws IOException {
        return install(pkg, label, pkg + ".MainActivity", providers);
    }

    public static String install(String pkg, String label, String launcherActivity, ProviderInfo... providers)
            throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(pkg.getBytes());
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        for (ProviderInfo provider : providers) {
            provider.packageName = pkg;
            provider.applicationInfo = info.applicationInfo;
        }
        info.providers = providers.length > 0 ? providers : null;
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkg, launcherActivity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        return apk.getPath();
    }

    /** Clones the device apps of these APK paths in one batch, with these install flags, as the install screens do. */
    public static void cloneApks(int flags, String... paths) {
        LinkedHashMap<String, Integer> apks = new LinkedHashMap<>();
        for (String path : paths) {
            apks.put(path, flags);
        }
        LibAppPluginOps.installPackages(apks, null);
    }

    /** Builds the activity the app's last start asked for and lets its posted work run (1 s of the clock). */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next;
    }

    /** Launches the clone as the home screen does; returns the stub activity the engine started for it, resumed. */
    public static Activity launch(String pkg) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (!LibActivityManager.startActivity(LibAppPluginOps.getLaunchIntent(pkg, 0), 0)) {
            throw new AssertionError(pkg + " did not start");
        }
        Intent stub = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(stub.getComponent().getClassName()).asSubclass(Activity.class), stub)
                .setup().get();
    }
}
