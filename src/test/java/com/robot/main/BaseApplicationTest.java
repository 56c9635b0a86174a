/*
 * Checks what BaseApplication does in each kind of process by starting it again under a chosen
 * process name. runAs swaps the process name in the ActivityThread's bound-application record,
 * attaches a new BaseApplication to the test application's base context, calls onCreate, drains
 * the main looper and restores the name. Tests compare the registered receivers and the scheduled
 * alarm before and after each start. The main process has the package-change receiver and no
 * alarm. A :x process adds only the app-changed receiver, a daily wake-up alarm and an alive
 * report, while a :p0 process adds nothing. The last two tests cover crash recording and the
 * WebView data directory across a restart.
 */
package com.robot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garritix.main.li.server.receiver.AppChangedReceiver;
import com.garritix.main.li.client.manager.AppManager;
import com.robot.main.receiver.PackageChangeReceiver;
import com.robot.main.receiver.ReportAliveReceiver;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.TestServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void mainProcessRunsTheMainWorkOnly() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> receivers = receiverNames();
        assertTrue(receivers.contains(PackageChangeReceiver.class.getName()));
        // This is the process Robolectric already started, so its receivers come from that start
        // alone.
        assertTrue(!receivers.contains(AppChangedReceiver.class.getName()));
        assertNull(alarms(app).getNextScheduledAlarm());
    }

    @Test
    public void serverProcessSetsTheAliveAlarmAndReportsAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> before = receiverNames();
        // The receivers registered before this start are subtracted below, so only what the :x
        // start added is compared.
        runAs(app.getPackageName() + ":x");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats once a day on wall-clock time with wake-up, and its pending intent
        // targets ReportAliveReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(ReportAliveReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        server.awaitReport("type", "alive");
        List<String> added = receiverNames();
        added.removeAll(before);
        assertEquals(List.of(AppChangedReceiver.class.getName()), added);
    }

    @Test
    public void cloneProcessRunsNoMainOrServerWork() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> before = receiverNames();
        runAs(app.getPackageName() + ":p0");
        // Equal lists mean the :p0 start registered no receiver at all.
        assertEquals(before, receiverNames());
        assertNull(alarms(app).getNextScheduledAlarm());
    }

    @Test
    public void cloneCrashReportedThroughTheEngineIsRecorded() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the recorder is attached 2 s after start
        // The crash is reported through the engine's service, and the 10 s idle lets the posted
        // handling run before the pending set is read.
        AppManager.get().getService().reportCrash("com.whatsapp", "died", "", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Set<String> pending = AppPreferences.getInstance().getStringSet("pendingCrashPkgs");
        // The set is passed as the failure message, so a null or incomplete set shows what was
        // actually stored.
        assertTrue(String.valueOf(pending), pending != null && pending.contains("com.whatsapp"));
    }

    @Test
    public void aRestartedProcessKeepsItsWebViewDataDirectory() throws Exception {
        String clone = RuntimeEnvironment.getApplication().getPackageName() + ":p0";
        Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
        // Two pids for the same process name stand for a restart; the hidden suffix, read by
        // reflection, must come out the same both times.
        ShadowProcess.setPid(100);
        runAs(clone);
        Object first = ReflectionHelpers.callStaticMethod(webViewFactory, "getDataDirectorySuffix");
        ShadowProcess.setPid(200);
        runAs(clone);
        assertEquals(first, ReflectionHelpers.callStaticMethod(webViewFactory, "getDataDirectorySuffix"));
    }

    /** Creates a second BaseApplication in the process the framework names so, as the system starts each process. */
    private static void runAs(String processName) {
        // mBoundApplication holds the process name the framework reports. The original is saved,
        // so the finally block can put it back even if onCreate throws, keeping later tests in the
        // main process.
        Object boundApp = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mBoundApplication");
        String main = ReflectionHelpers.getField(boundApp, "processName");
        ReflectionHelpers.setField(boundApp, "processName", processName);
        try {
            BaseApplication app = new BaseApplication();
            // attach is called by reflection to bind the new instance to the test application's
            // base context before onCreate, in the framework's order.
            ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
            app.onCreate();
            // Idling runs whatever onCreate posted to the main looper before the caller inspects
            // receivers and alarms.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setField(boundApp, "processName", main);
        }
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Names of the receivers registered with the test application, in registration order.
     * Duplicates are kept, so removeAll drops every copy of a name that was present before.
     */
    private static List<String> receiverNames() {
        List<String> names = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            names.add(w.getBroadcastReceiver().getClass().getName());
        }
        return names;
    }
}
