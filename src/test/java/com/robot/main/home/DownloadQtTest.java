package com.robot.main.home;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.robot.main.util.TestServer;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

/**
 * The QTT download: the APK comes from the local server replacement (as the /resources answer names it), lands
 * in the Download folder and is installed into the engine. Robolectric's package manager cannot parse an APK
 * file, so the phone knows the package at that path, which the engine reads it from.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQtTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private final LocalServer server = testServer.server;

    @Test
    public void downloadsTheApkInstallsItAndBroadcastsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = zip("com.jifen.qukan");
        String url = server.putResource("com.jifen.qukan", "1.0", apk);
        deviceApp(app, DownloadQt.getApkPath());
        List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("download_apk_progress");
        filter.addAction("install_apk_sucess");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        DownloadQt.startDownload(app, url, false);
        Robolectric.buildService(DownloadQt.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> received(broadcasts, "install_apk_sucess"), 20);

        assertTrue(received(broadcasts, "install_apk_sucess"));
        Intent success = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.jifen.qukan", success.getStringExtra("package"));
        assertEquals("QTT", success.getStringExtra("name"));
        assertEquals(1, success.getIntExtra("position", -1));
        assertEquals(100, broadcasts.get(broadcasts.size() - 2).getIntExtra("progress_total", 0));
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadQt.getApkPath()).toPath()));
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "com.jifen.qukan"));
        assertFalse(DownloadQt.downloading);
    }

    @Test
    public void anAppAlreadyClonedEndsTheDownloadState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.putResource("com.jifen.qukan", "1.0", zip("com.jifen.qukan"));
        DeviceApps.cloneApks(384, DeviceApps.install("com.jifen.qukan", "QTT"));

        synchronized (server) { // the server answers the content-length request only once this block has seen it asked
            DownloadQt.startDownload(app, url, false);
            Robolectric.buildService(DownloadQt.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertTrue(DownloadQt.downloading);
        }
        for (long end = System.currentTimeMillis() + 10000; DownloadQt.downloading && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the answer is handled on a worker thread
        }
        // Left set, it kept the install screen from ever starting another download.
        assertFalse(DownloadQt.downloading);
        assertFalse(new File(DownloadQt.getApkPath()).exists());
    }

    @Test
    public void aMissingApkEndsTheDownloadState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        DownloadQt.startDownload(app, server.baseUrl() + "/files/none.apk", false);
        Robolectric.buildService(DownloadQt.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; DownloadQt.downloading && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the answer is handled on a worker thread
        }
        // Left set, no later download could start.
        assertFalse(DownloadQt.downloading);
    }

    /** The phone's QTT, at the given path. */
    private static void deviceApp(Application app, String path) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.jifen.qukan";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.jifen.qukan";
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.nonLocalizedLabel = "QTT";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static boolean received(List<Intent> broadcasts, String action) {
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    /** A small zip standing for the APK, big enough to arrive in several progress steps. */
    private static byte[] zip(String pkg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(pkg.getBytes());
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[8 * 1024]);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
