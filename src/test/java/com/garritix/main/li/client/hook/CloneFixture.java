package com.garritix.main.li.client.hook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.garritix.main.li.client.stub.ProxyActivity;
import com.robot.ui.inf.LibActivityManager;
import com.robot.ui.inf.LibAppPluginOps;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The engine as the app starts it (BaseApplication is not in the build yet: the tests run the
 * plain Application and call the engine's startup as BaseApplication does), device apps with an
 * APK (a small zip) and their clones, launched through the stub as the app launches them.
 */
public final class CloneFixture {
    public final Application app;

    public CloneFixture() {
        app = RuntimeEnvironment.getApplication();
        LibAppPluginOps.startup(app, null);
    }

    /**
     * Installs a device app with a launcher activity and these providers, and clones it.
     */
    public void installClone(String pkg, ProviderInfo... providers) throws IOException {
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
        for (ProviderInfo provider : providers) {
            provider.packageName = pkg;
            provider.applicationInfo = info.applicationInfo;
        }
        info.providers = providers.length > 0 ? providers : null;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        LibAppPluginOps.installPackages(new java.util.LinkedHashMap<>(Collections.singletonMap(apk.getPath(), 0)), null);
    }

    /**
     * Launches the clone as the app does: its stub starts, and with it the clone's process.
     */
    public void launch(String pkg) {
        LibActivityManager.startActivity(LibAppPluginOps.getLaunchIntent(pkg, 0), 0);
        Intent stub = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ProxyActivity.Activity0.class, stub).setup();
    }
}
