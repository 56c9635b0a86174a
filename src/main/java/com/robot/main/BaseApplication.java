/*
 * Application class shared by several processes of the app, set up differently in each one
 * according to its process name. attachBaseContext stores the singleton, stamps a start time,
 * assigns an A/B group and arms an init time-out check, then starts the plugin layer. onCreate
 * sets a per-process WebView directory and starts statistics. In the main process it also starts
 * ads and screen scaling, registers receivers and a network callback, then hands per-process work
 * to LibAppPluginOps.initialize. The start time and the init-finished flag set during attach are
 * read back by reportInitFinished in the server branch. Crashes reported per package are added to
 * a stored set after a delay.
 */
package com.robot.main;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.facebook.ads.AudienceNetworkAds;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.helper.utils.EditorUtils;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.server.receiver.AppChangedReceiver;
import com.garritix.main.li.client.system.ProcessClient;
import com.garritix.main.location.interfaces.AppCrashListener;
import com.robot.main.cms.AppExecutor;
import com.robot.main.cms.CmsRegistry;
import com.robot.main.request.AppRequestListener;
import com.robot.main.receiver.InstallReceiver;
import com.robot.main.receiver.PackageChangeReceiver;
import com.robot.main.receiver.ReportAliveReceiver;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.Callback;
import com.robot.main.util.LogUtils;
import com.robot.main.util.NetWorkChangeReceiver;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.ScreenAdapter;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.ToastUtils;
import com.robot.main.util.TraceHelper;
import com.robot.ui.inf.CrashSDK;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.inf.LibApplication;
import com.robot.ui.statistics.ReportService;
import com.robot.ui.statistics.StatisticsManager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import jonathanfinerty.once.Once;

import openref.android.app.ActivityThread;

import org.json.JSONObject;

public class BaseApplication extends LibApplication {

    /**
     * Set in attachBaseContext before any other set-up, so getInstance returns null only if called
     * before the framework attaches the context. The network callback and the package receiver
     * registration below read it.
     */
    private static BaseApplication instance;

    /**
     * Stays -1 until attachBaseContext stamps it; reportInitFinished treats -1 as having no start
     * time and reports nothing.
     */
    private long startTimeMillis = -1;
    private boolean isAbTestGroupA = false;//ab测试 a:true b:false

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context is attached before getSharedPreferences and the
        // other context calls below use it.
        super.attachBaseContext(base);
        instance = this;
        startTimeMillis = System.currentTimeMillis();
        LibLog.OPEN_LOG = false;
        //进行ab测试分组
        if (isSpecialProcess()) {
            // Only this process draws or reads the A/B group; in any other process the field keeps
            // false.
            isAbTestGroupA = assignAbTestGroup();
        }
        // Armed before plugin startup, so the five-second window starts counting from this point.
        startInitTimeoutCheck();

        // Any Throwable from plugin startup is caught and traced with its message, so a failing
        // plugin layer does not stop the application from attaching.
        try {
            LibAppPluginOps.startup(base, new PluginStartupCallback());
        } catch (Throwable e) {
            TraceHelper.traceEvent("PluginOpsStartupError-" + e.getMessage());
            e.printStackTrace();
        }
    }

    /***
     * 进行ab测试分组
     */
    private boolean assignAbTestGroup() {
        boolean isA = false;
        SharedPreferences preferences = getSharedPreferences("A_B_TEST_MMODE", Context.MODE_PRIVATE);
        String mode = preferences.getString("a_b_test_current", "");
        // No stored group yet: three draws of 0 to 99 each, and an even sum picks A. For example,
        // 3 + 4 + 5 = 12 gives A and 3 + 4 + 6 = 13 gives B. The letter is saved so later starts
        // reuse the same group.
        if (TextUtils.isEmpty(mode)) {//为空，进行真正的分组
            Random random = new Random();
            int i1, i2, i3;
            i1 = random.nextInt(100) % 101 + 0;
            i2 = random.nextInt(100) % 101 + 0;
            i3 = random.nextInt(100) % 101 + 0;
            isA = ((i1 + i2 + i3)) % 2 == 0;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("a_b_test_current", isA ? "A" : "B");
            EditorUtils.apply(editor);
        } else if ("A".equals(mode)) {
            isA = true;
        }

        LogUtils.error("testMOde", " isA:" + isA);
        return isA;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 one WebView data directory cannot be shared by several processes of an
            // app; the process name suffix gives each process its own, the same on every start.
            WebView.setDataDirectorySuffix("rob:" + getProcessName());
        }
        if (!ClientApplication.getInstance().isReady()) {
            initPlaceholder();
        }
        // initStatistics checks the process itself and does nothing outside the main process.
        initStatistics();
        // Everything in this block is skipped in the other processes, so these SDKs, receivers and
        // the network callback are set up only in the main process.
        if (isMainProcess()) {
            AudienceNetworkAds.initialize(this);
            ScreenAdapter.init(this);
            // A server crash reported by the client layer is only traced as an event; nothing is
            // restarted here.
            ClientApplication.getInstance().setServerCrashListener(new ClientApplication.ServerCrashListener() {
                @Override
                public void onServerCrash() {
                    TraceHelper.traceEvent("server_crash");
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter filter = new IntentFilter("com.android.vending.INSTALL_REFERRER");
                // Sent by another app (the store): from API 34 a runtime receiver must say it is exported.
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Each referrer broadcast is handed to a new InstallReceiver, which
                        // handles it in its own onReceive.
                        new InstallReceiver().onReceive(context, intent);
                    }
                }, filter, Context.RECEIVER_EXPORTED);
            }

            NetWorkChangeReceiver.register(this);
            // Only disconnection is acted on: onDisconnected shows a toast, and onConnected ignores the
            // network type.
            NetWorkChangeReceiver.setCallback(new Callback() {
                @Override
                public void onConnected(NetworkUtils.ApnType apnType) {

                }

                @Override
                public void onDisconnected() {
                    ToastUtils.showToast(BaseApplication.getInstance(), "网络已断开");
                }
            });
            registerPackageChangeReceiver();
        }
        if (isSpecialProcess()) {
            initStatistics();
        }

        // Per-process work is passed as callbacks. Only the main and server branches do anything;
        // the loc and local branches are left empty.
        LibAppPluginOps.initialize(new LibAppPluginOps.ClientInit() {
            @Override
            public void onMainProcess() {
                // Once must be initialised before anything uses it in this process, so it comes
                // first in the branch.
                Once.initialise(BaseApplication.this);
                registerCoreComponents();
                invokeUserManagerGet();
                // The crash listener is attached two seconds later on the main thread, not at
                // once. It is a PendingCrashRecorder binder handed to ProcessClient.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProcessClient.getInstance().setAppCrashListener(new PendingCrashRecorder(BaseApplication.this));
                    }
                }, 2000L);

                AppPreferences.getInstance().init();
            }

            @Override
            public void onLocProcess() {

            }

            @Override
            public void onServerProcess() {
                // Order in this branch: schedule the daily alarm, report alive once now, install
                // the request listener, then mark init as finished and report how long it took
                // since attachBaseContext in this same process.
                scheduleAliveReport();
                ReportService.reportAlive();
                LibAppPluginOps.setAppRequestListener(new AppRequestListener(BaseApplication.this));
                reportInitFinished();
                registerAppChangedReceiver();
            }

            @Override
            public void onLocalProcess() {

            }
        });
        // Runs in every process, after the per-process callbacks have been passed in.
        CrashSDK.init(this, false);
    }

    private void registerAppChangedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(new AppChangedReceiver(), intentFilter);
    }

    private void registerCoreComponents() {
        CmsRegistry.getInstance().init(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reportCpuAbiOnce() {
        SharedPreferences reportAbi = getSharedPreferences("reportAbi", MODE_PRIVATE);
        boolean hasReportCpuAbi = reportAbi.getBoolean("key_has_report_cpu_abi", false);
        // The flag is committed synchronously before reporting, so the ABI is sent at most once
        // while the flag stays stored; a report that throws is not retried.
        if (!hasReportCpuAbi) {
            SharedPreferences.Editor editor = reportAbi.edit();
            editor.putBoolean("key_has_report_cpu_abi", true);
            editor.commit();
            try {
                // Element 0 is the most preferred ABI. NoSuchFieldError is caught for levels below
                // API 21, where SUPPORTED_ABIS does not exist.
                ReportService.reportEvent("cpu_abi", Build.SUPPORTED_ABIS[0]);
            } catch (Exception | NoSuchFieldError e) {
                // ignored
            }
        }
    }

    private void initStatistics() {
        if (isMainProcess()) {
            StatisticsManager.getInstance().initStatistic(this, false);
        }
    }

    private void scheduleAliveReport() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(BaseApplication.this, ReportAliveReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so cancel removes
            // any earlier schedule before the new one is set. From API 31 it must also say it is
            // immutable (or mutable), or getBroadcast throws.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // 24 × 60 × 60 × 1000 = 86,400,000 ms. The first alarm fires one day after scheduling
            // and then once a day, waking the device (RTC_WAKEUP). From API 19 repeating alarms
            // are inexact, so the times can drift.
            long time = 24 * 60 * 60 * 1000; // 1 days
            alarmManager.cancel(sender);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, time, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeUserManagerGet() {
        // UserManager was added in API 17, so earlier levels return without trying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        try {
            // Calls the static UserManager.get(Context) by reflection with this application as the
            // context and discards the result. Any failure, including a missing method, is
            // swallowed.
            Method get = UserManager.class.getMethod("get", Context.class);
            get.setAccessible(true);
            get.invoke(null, BaseApplication.this);
        } catch (Throwable e) {
        }
    }

    private void startInitTimeoutCheck() {
        try {
            // Runs only in the special process and only when ShareUtils.isSameDayAsLast() is true.
            // The flag is cleared, and 5,000 ms later a time-out event is traced if
            // reportInitFinished has not set it back to true; that method sets it under the same
            // day check.
            if (isSpecialProcess() && ShareUtils.isSameDayAsLast()) {
                AppPreferences.getInstance().putBoolean("initStartFinish", false);
                AppExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppPreferences.getInstance().getBoolean("initStartFinish", false)) {
                            TraceHelper.traceEvent("eg_normal_init_start_time_out");
                        }
                    }
                }, 1000 * 5L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportInitFinished() {
        if (ShareUtils.isSameDayAsLast()) {
            AppPreferences.getInstance().putBoolean("initStartFinish", true);
        }
        long cur = System.currentTimeMillis();
        try {
            // Example: a start of 1,000 and a current time of 1,800 give an eg_init_time of 800
            // ms. Nothing is sent if the start was never stamped (-1) or if the clock has not
            // moved forward.
            if (startTimeMillis != -1) {
                if (cur > startTimeMillis) {
                    long time = cur - startTimeMillis;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("eg_init_time", time);
                    ReportService.reportEvent("eg_normal_init_done", jsonObject);
                    TraceHelper.traceEvent("eg_normal_init_done");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSpecialProcess() {
        try {
            Object activityThread = ActivityThread.currentActivityThread.call();
            String activityThreadProcessName = ActivityThread.getProcessName.call(activityThread);
            // A process counts as special when its name ends with EnvConstants.PROCESS_SUFFIX.
            return activityThreadProcessName.endsWith(EnvConstants.PROCESS_SUFFIX);
        } catch (Throwable e) {
            return true;//异常时视为该进程
        }
    }

    private void registerPackageChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        BaseApplication.getInstance().registerReceiver(new PackageChangeReceiver(), intentFilter);
    }

    private void initPlaceholder() {
    }

    private boolean isMainProcess() {
        // applicationInfo.processName is the manifest process name, which defaults to the package
        // name, so a match means the main process. Unlike isSpecialProcess, exceptions from the
        // reflection calls are not caught here.
        String packageName = getApplicationInfo().processName;
        Object activityThread = ActivityThread.currentActivityThread.call();
        String processName = ActivityThread.getProcessName.call(activityThread);
        return TextUtils.equals(packageName, processName);
    }

    private void installCrashHandler() {
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A null throwable is replaced, so the report below still gets a message and an
                // empty trace.
                if (e == null) {
                    e = new Throwable("throwable is null");
                }

                StackTraceElement[] stackTrace = e.getStackTrace();
                StringBuilder stringBuilder = new StringBuilder();

                String processName = getCurrentProcessName();
                // The report starts with "[package,process]" followed by the exception's toString.
                // If the process name cannot be found, it prints as null.
                stringBuilder.append("[" + getPackageName() + "," + processName + "]");
                stringBuilder.append(e.toString());
                stringBuilder.append("\n");

                // At most the first ten frames are kept, one per line; a null frame adds an empty
                // line.
                for (int i = 0; i < stackTrace.length && i < 10; i++) {
                    StackTraceElement ste = stackTrace[i];
                    stringBuilder.append(ste != null ? ste.toString() : "");
                    stringBuilder.append("\n");
                }

                TraceHelper.traceError(stringBuilder.toString());
            }
        });
    }

    private String getCurrentProcessName() {
        // From API 28 Application.getProcessName answers directly. Before that, the running
        // processes are scanned for this pid, and null is returned if none matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        } else {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        }
    }

    /**
     * Crash listener handed to ProcessClient. Each reported package name is added once to the
     * stored set "pendingCrashPkgs", ten seconds after the report.
     */
    private static class PendingCrashRecorder extends AppCrashListener.AppCrashListenerBinder {

        private Context context;

        private Handler handler;

        public PendingCrashRecorder(Context context) {
            this.context = context;
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onAppCrash(final String packageName, String message) throws RemoteException {
            // The write is delayed by 10,000 ms and runs on the main looper, not on the thread
            // that delivered the call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Set<String> set = AppPreferences.getInstance().getStringSet("pendingCrashPkgs");
                        // Empty package names are dropped, and a name already in the set returns
                        // early, so duplicates cause no write.
                        if (TextUtils.isEmpty(packageName)) {
                            return;
                        }
                        if (null == set) {
                            set = new HashSet<>();
                        }
                        if (set.contains(packageName)) {
                            return;
                        }
                        set.add(packageName);

                        // The whole set is written back; for example, a stored {a} with b reported
                        // is saved as {a, b}.
                        AppPreferences.getInstance().putStringSet("pendingCrashPkgs", set);
                    } catch (Exception e) {
                        // Any exception is only logged, and the package is not recorded.
                        LogUtils.e("excep", "start exception");
                    }
                }
            }, 10000L);

        }
    }
}
