/*
 * Tests the clone launch screen on an app installed on the phone and cloned into the engine before
 * each test. openLoading starts the screen through LoadingActivity.start with the cached app info,
 * then builds it from the captured intent. awaitStub waits for the engine's proxy activity intent.
 * The tests check that the proxy wraps the app's main activity and that an app with no clone
 * starts nothing. They also check that closing the not-responding dialog finishes both screens and
 * stops the process, while the clone stays installed.
 */
package com.robot.main.home;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.client.system.ProcessClient;
import com.robot.main.home.apps.AppInfoCache;
import com.robot.main.home.models.PlainAppItem;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

/**
 * The launch screen of a clone (Chat, cloned from the phone's app into the engine) as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private Application app;

    @Before
    public void cloneChat() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with this app installed on the phone and cloned with the flags given
        // here.
        DeviceApps.cloneApks(32 | 0x80, DeviceApps.install("com.example.chat", "Chat"));
    }

    /** LoadingActivity.start as the home screen calls it; the screen it starts, built and resumed. */
    private Activity openLoading() {
        // The app info comes from AppInfoCache, which knows the clone made in setup.
        LoadingActivity.start(app, AppInfoCache.getInstance().getAppInfo("com.example.chat"), 0, false, null);
        Intent loading = shadowOf(app).getNextStartedActivity();
        // Confirms that start targeted LoadingActivity before the screen is built from the intent.
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
    }

    /** The clone starts about 3.5 s later: 500 ms on a worker, then 3 s on the main looper. */
    private Intent awaitStub() {
        // The proxy intent is started from the application, and polling covers the delay described
        // above.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 50);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchesTheCloneThroughTheEnginesStub() {
        openLoading();
        Intent stub = awaitStub();
        assertNotNull(stub);
        // The proxy component is the engine's proxy prefix followed by 0, in this app's own
        // package.
        assertEquals(new ComponentName(app, ProxyIntents.activityProxyPrefix + 0), stub.getComponent());
        // The real target travels inside the proxy intent as a parcelable extra.
        Intent target = stub.getParcelableExtra(ProxyIntents.intentExtra);
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.MainActivity"), target.getComponent());
    }

    @Test
    public void withoutALaunchIntentNothingStarts() {
        PlainAppItem notCloned = new PlainAppItem();
        notCloned.packageName = "com.example.maps";
        notCloned.label = "Maps";
        LoadingActivity.start(app, notCloned, 0, false, null);
        // The item has no clone, so start launches nothing, not even the launch screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notRespondingDialogsCloseStopsTheClone() throws Exception {
        Activity loading = openLoading();
        Intent stubIntent = awaitStub();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> stubClass = (Class<? extends Activity>) Class.forName(stubIntent.getComponent().getClassName());
        Activity stub = Robolectric.buildActivity(stubClass, stubIntent).setup().get();
        // The first running process belongs to the clone once its proxy screen is up.
        assertEquals("com.example.chat", ProcessClient.getInstance().getRunningProcesses().get(0).packageName);

        // The clone's screen never covered this one: after 8 s it asks to close or wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The latest dialog is the close-or-wait question, and its positive button is the one that
        // closes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loading.isFinishing());
        assertTrue(stub.isFinishing());
        // No process is left running, yet the clone is still installed for user 0.
        assertTrue(ProcessClient.getInstance().getRunningProcesses().isEmpty());
        assertNotNull(LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0));
    }
}
