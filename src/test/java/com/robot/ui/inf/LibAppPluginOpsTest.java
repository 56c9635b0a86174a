/*
 * Exercises LibAppPluginOps as the app calls it, in the engine the app's BaseApplication started.
 * DeviceApps puts packages with small APK files into Robolectric's package manager. The install
 * helper hands their paths to the batch installer with a listener that records each outcome as one
 * string. Each test then reads the engine's state back through the clone list, the running
 * processes, the pinned shortcuts and the broadcasts the application sent.
 */
package com.robot.ui.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.client.stub.ProxyPendingActivity;
import com.garritix.main.li.client.system.ProcessClient;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.parcel.LocProcessInfo;
import com.garritix.main.li.server.receiver.AppChangedReceiver;
import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.garritix.main.location.interfaces.AppCrashListener;
import com.robot.main.home.apps.ShortcutListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The clone jobs through LibAppPluginOps as the app calls them, on apps of the device (DeviceApps), in the engine the
 * app's BaseApplication started.
 */
@RunWith(RobolectricTestRunner.class)
public class LibAppPluginOpsTest {
    private Application app;
    /**
     * Holds one line per install outcome in callback order, for example "com.example.chat
     * done=true ok=true". The " error" suffix is added only when the listener was given a message.
     */
    private final List<String> results = new ArrayList<>();

    private final LibAppPluginOps.ApkRequestListener listener = new LibAppPluginOps.ApkRequestListener() {
        @Override
        public void onRequestInstall(String path, String packageName, boolean hasInstalled, boolean succ, String msg) {
            results.add(packageName + " done=" + hasInstalled + " ok=" + succ + (msg != null ? " error" : ""));
        }

        @Override
        public void onRequestUninstall(String packageName) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Installs every path with the same flags, 0x80, in one batch. The LinkedHashMap keeps the
     * batch in the order given.
     */
    private void install(String... paths) {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        for (String path : paths) {
            map.put(path, 0x80);
        }
        LibAppPluginOps.installPackages(map, listener);
    }

    private List<String> listed() {
        List<String> labels = new ArrayList<>();
        // Lists each clone as package:label, loading the label through the host package manager,
        // so the label DeviceApps gave the device app is what shows.
        for (LocInstalledApk apk : ClientApplication.getInstance().getInstalledApps(0, 1)) {
            labels.add(apk.packageName + ":" + apk.getApplicationInfo(0).loadLabel(app.getPackageManager()));
        }
        return labels;
    }

    /**
     * Scans every broadcast the application sent and keeps the last one with this action, so a
     * repeated action resolves to the most recent. Returns null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void installsAnInstalledAppsApkAndListsItWithItsLabel() throws IOException {
        String path = DeviceApps.install("com.example.chat", "Chat");

        install(path);

        // One path gives one callback, and hasInstalled and succ both come back true.
        assertEquals(List.of("com.example.chat done=true ok=true"), results);
        assertEquals(List.of("com.example.chat:Chat"), listed());
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "com.example.chat"));
        LocInstalledApk apk = LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0);
        // The record points at the engine's own copy of the APK, not at the device app's file, and
        // that copy exists on disk.
        assertEquals(AppPaths.getPackageApk("com.example.chat").getPath(), apk.apkPath);
        assertTrue(new File(apk.apkPath).isFile());
        assertEquals(0x80, apk.installFlags);
        assertEquals("com.example.chat", lastBroadcast(LibAction.Receiver.ACTION_APPCHANGED_ADD)
                .getStringExtra(LibAction.Receiver.ACTION_KEY_PKG));
    }

    @Test
    public void launchStartsTheStubWithTheClonesIntentAndTheProcessRuns() throws Exception {
        install(DeviceApps.install("com.example.chat", "Chat"));

        Activity stub = DeviceApps.launch("com.example.chat");

        Intent started = stub.getIntent();
        // The clone is not started directly. The intent that reached the system names the proxy
        // activity for 0 in the host app, and it carries the clone's real target intent and the 0
        // given to launch as extras.
        assertEquals(new ComponentName(app, ProxyIntents.activityProxyPrefix + 0), started.getComponent());
        Intent target = started.getParcelableExtra(ProxyIntents.intentExtra);
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.MainActivity"), target.getComponent());
        assertEquals(0, started.getIntExtra(ProxyIntents.vuidExtra, -1));
        assertFalse(stub.isFinishing());
        List<LocProcessInfo> running = ProcessClient.getInstance().getRunningProcesses();
        assertEquals(1, running.size());
        assertEquals("com.example.chat", running.get(0).packageName);
        assertTrue(AppManagerService.get().isRunning(0, "com.example.chat"));
    }

    @Test
    public void forceStopEndsTheProcessAndItsStub() throws Exception {
        install(DeviceApps.install("com.example.chat", "Chat"));
        Activity stub = DeviceApps.launch("com.example.chat");

        LibAppPluginOps.forceStopApp("com.example.chat");

        // Force stop also finishes the stub activity, besides clearing the process record, so no
        // host screen is left for a stopped clone.
        assertTrue(stub.isFinishing());
        assertTrue(ProcessClient.getInstance().getRunningProcesses().isEmpty());
        assertFalse(AppManagerService.get().isRunning(0, "com.example.chat"));
    }

    @Test
    public void aClonesCrashReachesTheCrashListenerAndEndsItsProcess() throws Exception {
        install(DeviceApps.install("com.example.chat", "Chat"));
        DeviceApps.launch("com.example.chat");
        final List<String> crashes = new ArrayList<>();
        ProcessClient.getInstance().setAppCrashListener(new AppCrashListener.AppCrashListenerBinder() {
            @Override
            public void onAppCrash(String packageName, String message) {
                crashes.add(packageName + ": " + message);
            }
        });

        // Reports the crash through the manager's service as a clone would. The listener has to be
        // set beforehand, because the result is checked as soon as this call returns.
        AppManager.get().getService().reportCrash("com.example.chat", "boom", "", null);

        assertEquals(List.of("com.example.chat: boom"), crashes);
        assertTrue(ProcessClient.getInstance().getRunningProcesses().isEmpty());
    }

    @Test
    public void aShortcutOpensTheCloneThroughItsStub() throws Exception {
        install(DeviceApps.install("com.example.chat", "Chat"));

        assertTrue(LibAppPluginOps.createShortcut(0, "com.example.chat", new ShortcutListener(app, 0)));

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The pinned shortcut's short label is the clone's label with "+" appended.
        assertEquals("Chat+", pinned.get(0).getShortLabel().toString());
        // Opening the pinned intent in ProxyPendingActivity has to forward to the same proxy
        // activity a home-screen launch uses, with the clone's intent inside.
        Robolectric.buildActivity(ProxyPendingActivity.class, pinned.get(0).getIntent()).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyIntents.activityProxyPrefix + 0, started.getComponent().getClassName());
        assertEquals("com.example.chat", started.<Intent>getParcelableExtra(ProxyIntents.intentExtra).getComponent().getPackageName());
    }

    @Test
    public void removeSendsTheRemoveBroadcastAndDropsTheRecord() throws IOException {
        install(DeviceApps.install("com.example.chat", "Chat"));
        // The copy's path is read before removal, because the record holding it is gone
        // afterwards.
        File copy = new File(LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0).apkPath);

        assertTrue(LibAppPluginOps.uninstallPackageAsUser("com.example.chat", 0));

        assertEquals("com.example.chat", lastBroadcast(LibAction.Receiver.ACTION_APPCHANGED_REMOVE)
                .getStringExtra(LibAction.Receiver.ACTION_KEY_PKG));
        assertNull(LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0));
        assertTrue(listed().isEmpty());
        assertFalse(copy.exists());
        assertNull(LibAppPluginOps.getLaunchIntent("com.example.chat", 0));
    }

    @Test
    public void recordsSurviveANewManagerInstance() throws IOException {
        install(DeviceApps.install("com.example.chat", "Chat"));
        // Marks the clone launched for user 0, so the reloaded record can be checked for that flag
        // as well.
        LibAppPluginOps.setPackageLaunch(0, "com.example.chat", true);

        // Calling systemReady again replaces the manager instance. The assertions after it pass
        // only if the records and the launched flag were kept outside the old instance.
        AppManagerService.systemReady(app);

        assertEquals(List.of("com.example.chat:Chat"), listed());
        assertTrue(LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0).isLaunched(0));
    }

    @Test
    public void removingTheDeviceAppRemovesOnlyTheCloneThatRunsFromItsApk() throws IOException {
        String chat = DeviceApps.install("com.example.chat", "Chat");
        String maps = DeviceApps.install("com.example.maps", "Maps");
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        // Chat gets INSTALL_DEPEND_SYSTEM, so its record keeps the device app's own APK path, as
        // checked next. Maps gets 0x80 and therefore a copy of its own.
        map.put(chat, AppManagerService.INSTALL_DEPEND_SYSTEM);
        map.put(maps, 0x80);
        LibAppPluginOps.installPackages(map, listener);
        assertEquals(chat, LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0).apkPath);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // AppChangedReceiver is registered by hand for package removals with the package scheme,
        // so the system broadcasts below reach it.
        app.registerReceiver(new AppChangedReceiver(), filter);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        // Runs both queued broadcasts. Only chat's clone, which runs from the removed device app's
        // APK, disappears, while maps' clone keeps its own copy and stays.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("com.example.maps:Maps"), listed());
        assertEquals("com.example.chat", lastBroadcast(LibAction.Receiver.ACTION_APPCHANGED_REMOVE)
                .getStringExtra(LibAction.Receiver.ACTION_KEY_PKG));
    }

    @Test
    public void anApkThatCannotBeParsedIsNotInstalled() throws IOException {
        File junk = new File(app.getCacheDir(), "junk.apk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not an apk".getBytes());
        }

        // The file is not a zip and cannot be parsed, so the listener gets a null package name,
        // hasInstalled true, succ false and a message. No add broadcast is sent.
        install(junk.getPath());

        assertEquals(List.of("null done=true ok=false error"), results);
        assertTrue(listed().isEmpty());
        assertNull(lastBroadcast(LibAction.Receiver.ACTION_APPCHANGED_ADD));
    }

    @Test
    public void aPackageNotInstalledHasNoCloneToLaunchOrRemove() {
        // Each query on an unknown package answers false or null rather than throwing, and no
        // remove broadcast is sent.
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(0, "com.example.none"));
        assertNull(LibAppPluginOps.getLaunchIntent("com.example.none", 0));
        assertFalse(LibAppPluginOps.uninstallPackageAsUser("com.example.none", 0));
        assertNull(lastBroadcast(LibAction.Receiver.ACTION_APPCHANGED_REMOVE));
    }
}
