/*
 * Shows a loading screen with the target app's icon and an ad, then starts that app's launch
 * intent for a given user through LibActivityManager. start packs the package name, launch intent,
 * user id and label into the intent for this activity. onCreate reads them, looks up cached app
 * info, waits in waitMinimumTime, and then startLaunchIntent posts the real start 3000 ms later.
 * onResume arms anrRunnable for timeoutMillis and onPause cancels it, reports success and
 * finishes; onDestroy reports the elapsed time and releases the ad. If the timer fires first, a
 * dialog offers to force-stop the app or wait another period.
 */
package com.robot.main.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.theme.DarkModeExtras;
import com.robot.main.R;
import com.robot.main.ads.AdManager;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.abs.ui.UiUtils;
import com.robot.main.home.apps.AppInfoCache;
import com.robot.main.home.models.AppItem;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.main.util.AdReporter;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.FlagUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.TraceHelper;
import com.robot.main.widgets.CommonLoadingView;
import com.robot.ui.inf.LibActivityManager;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;
import com.robot.ui.util.DelayedExecutor;
import com.robot.ui.util.LaunchTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
    /**
     * Extra keys written by start and read back in onCreate; changing one side alone makes
     * onCreate read null or -1.
     */
    private static final String intentKey = "KEY_INTENT";
    private static final String userKey = "KEY_USER";
    private static final String appNameKey = "KEY_APP_NAME";
    private CommonLoadingView ringLoadingView;
    private static final String packageNameKey = "MODEL_ARGUMENT";
    private static final String facebookPackage = "com.facebook.katana";
    private String packageName;
    private InstalledAppItem appInfo;
    private long startTime;
    /**
     * Static, so each start call overwrites it for every instance.
     */
    public static boolean launchFirst;
    private Handler handler;
    /**
     * Delay before the no-response dialog: 8000 ms, raised to 12000 in onCreate for
     * facebookPackage; the Wait button re-arms the timer with the same value.
     */
    private long timeoutMillis = 8000;
    private Dialog dialog;


    public static void start(Context context, AppItem item, int userId, boolean launchFirst, Bundle bundle) {
        // Marked before the launch-intent lookup, so it is recorded even when no loading screen
        // opens.
        jonathanfinerty.once.Once.markDone("lanuch_app_first");
        String packageName = item.getPackageName();
        LoadingActivity.launchFirst = launchFirst;
        Intent sourceIntent = LibAppPluginOps.getLaunchIntent(packageName, userId);
        // With no launch intent for this package and user, nothing opens and
        // launch_app_packagename is left as it was.
        if (sourceIntent != null) {
            if (bundle != null) {
                // The caller's bundle is merged into the target app's intent, not into this
                // activity's intent.
                sourceIntent.putExtras(bundle);
            }
            Intent intent = new Intent(context, LoadingActivity.class);
            intent.putExtra(packageNameKey, packageName);
            // Needed because context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(intentKey, sourceIntent);
            intent.putExtra(userKey, userId);
            intent.putExtra(appNameKey, item.getLabel());
            context.startActivity(intent);
            AppPreferences.getInstance().putString("launch_app_packagename", packageName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // Base for the ls_time value in reportAppStartTime.
        startTime = System.currentTimeMillis();
        // Bound to the main looper so anrRunnable and its dialog run on the UI thread.
        handler = new Handler(getMainLooper());
        setContentView(R.layout.activity_launch_loading);
        ringLoadingView = findViewById(R.id.loading_ring);
        AdManager.getInstance().attachSecondary(this, R.id.native_content, AdReporter.positionLaunchLoading);

        // -1 when the extra is absent; passed unchanged to LibActivityManager.
        int userId = getIntent().getIntExtra(userKey, -1);
        packageName = getIntent().getStringExtra(packageNameKey);
        LaunchTracker.track(getContext(), packageName);
        appInfo = AppInfoCache.getInstance().getAppInfo(packageName);
        // With no cached info the method stops here: no icon, no launch and no count increment,
        // though onResume still arms the no-response timer.
        if (appInfo == null) {
            return;
        }
        ImageView loadingIcon = findViewById(R.id.loading_icon);
        TextView appNameView = findViewById(R.id.tv_appName);

        loadingIcon.setImageDrawable(appInfo.icon);
        if (facebookPackage.equals(packageName)) {
            timeoutMillis = 12000;
        }
        Intent launchIntent = getIntent().getParcelableExtra(intentKey);
        // A missing launch intent also stops here, after the icon is already shown.
        if (launchIntent == null) {
            return;
        }

        // launchAfterLoad is called only after waitMinimumTime returns, so the target app is
        // started roughly 500 ms plus 3000 ms after this point.
        UiUtils.getDeferredManager()
                .when(LoadingActivity::waitMinimumTime)
                .done(v1 -> LoadingActivity.this.launchAfterLoad(userId, appNameView, launchIntent, v1));

        // Read and written back as separate steps, e.g. a stored 4 becomes 5; it is counted before
        // the app has actually started.
        int launchCount = AppPreferences.getInstance().getInt("launchDualAppCount");
        AppPreferences.getInstance().putInt("launchDualAppCount", ++launchCount);
    }

    /**
     * Sleeps for what remains of 500 ms since time was read; because time is read just before the
     * check, delta is about 0 and the sleep is close to the full 500 ms. An interrupt ends the
     * wait early and is only printed.
     */
    private static void waitMinimumTime() {
        long time = System.currentTimeMillis();
        long minimumTime = 500;
        long delta = System.currentTimeMillis() - time;
        if (delta < minimumTime) {
            try {
                Thread.sleep(minimumTime - delta);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void launchAfterLoad(int userId, TextView view, Intent launchIntent, Void v) {

        startLaunchIntent(launchIntent, userId);
    }

    private void startLaunchIntent(Intent launchIntent, int userId) {
        // Posted on DelayedExecutor rather than handler, so the removeCallbacks in onPause does
        // not cancel this start.
        DelayedExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                LibActivityManager.startActivity(launchIntent, userId);
            }
        }, 3000);
    }


    private static LibAppPluginOps.LibUiCallback uiCallback = new LibAppPluginOps.LibUiCallback() {
        @Override
        public void onAppOpened(String pkg, int userId) throws RemoteException {
        }

        @Override
        public void onActivityResume(String pkg, ComponentName className) {
            LogUtils.debug("resumeActivity", " onActivity %s resume" + className.getClassName());
            if (className.getPackageName().equals(facebookPackage)) {
                if (pkg != null && !pkg.equals(facebookPackage)) {
                    LogUtils.debug("lauchFBLogin", "launch facebook login for %s target is %s" + pkg + className.getClassName());
                }
            }
            if (pkg.equals("com.jifen.qukan")) {
                if (className.getClassName().equals("com.jifen.qkbase.main.MainActivity")) {

                }
            }
        }
    };

    /**
     * Besides the event, marks a trace point and saves a feedback entry tagged nops.
     */
    private void reportNoRespondShown() {
        ReportService.reportEvent("norespond_dialog_show", "show");
        TraceHelper.mark("norespond_dialog_show");
        CommonUtils.saveFeedback(false, "nops");
    }

    private void reportNoRespondWait() {
        ReportService.reportEvent("norespond_dialog_wait", "wait");
    }

    private void reportNoRespondClose() {
        ReportService.reportEvent("norespond_dialog_close", "close");
    }

    /**
     * Skipped when onCreate found no app info. ls_time is seconds as a string, e.g. 4200 ms gives
     * "4.2"; installstyle is ghost when bit 256 of the install flags is set, else clone.
     */
    private void reportAppStartTime() {
        if (appInfo == null) {
            return;
        }
        try {
            long endTime = System.currentTimeMillis();
            float delta = (endTime - startTime) / 1000f;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", appInfo.packageName);
            jsonObject.put("installstyle", FlagUtils.testBits(appInfo.getInstallFlags(), 256) ? "ghost" : "clone");
            jsonObject.put("ls_time", "" + delta);
            ReportService.reportEvent("app_start_time", jsonObject);
            TraceHelper.mark("app_start_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs from onPause, so any pause counts as a successful launch. The same JSONObject is
     * reused: the second event carries pkgName plus model, which is dark only when the launch
     * intent's extras hold the flag DarkModeExtras reads, and normal otherwise, including when the
     * intent or its extras are null.
     */
    private void reportLaunchSuccess() {
        if (appInfo == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkgName", appInfo.packageName);
            ReportService.reportEvent("home_lanuch_app_sucess", jsonObject);
            if(DarkModeExtras.isWhatsAppPackage(appInfo.packageName)){
                Intent launchIntent = getIntent().getParcelableExtra(intentKey);
                boolean isDarkMode = launchIntent != null && launchIntent.getExtras() != null && DarkModeExtras.readDarkModeFlag(launchIntent.getExtras());
                if (isDarkMode) {
                    jsonObject.put("model", "dark");
                } else {
                    jsonObject.put("model", "normal");
                }
                ReportService.reportEvent("lanuch_whatsapp_success", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ringLoadingView.startAnim();
        // Armed on each resume and removed in onPause, so it measures only time this screen stays
        // in front; with 8000 ms the dialog appears if nothing covers the screen within 8 s.
        handler.postDelayed(anrRunnable, timeoutMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ringLoadingView.stopAnim();
        handler.removeCallbacks(anrRunnable);
        reportLaunchSuccess();
        // Finishing on every pause means the loading screen is not shown again when the user
        // returns.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left on a destroyed
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        // Measured from the startTime set in onCreate; it is zeroed right after.
        reportAppStartTime();
        startTime = 0;
        AdManager.getInstance().releaseSecondary();
    }

    private Runnable anrRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A finishing activity must not show a dialog, so the timer does nothing then.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
                    // Falls back to the raw package name when no app info was cached.
                    builder.setMessage(getString(R.string.app_anr_message, (appInfo != null) ? appInfo.label : packageName));
                    // Not cancelable, so only the two buttons close it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes this screen first, then force-stops the target package.
                            finish();
                            LibAppPluginOps.forceStopApp(packageName);
                            reportNoRespondClose();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.btn_wait), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (LoadingActivity.this.dialog != null) {
                                LoadingActivity.this.dialog.dismiss();
                            }
                            // Re-arms the same timer, so the dialog can return every timeoutMillis
                            // while this screen stays in front.
                            handler.postDelayed(anrRunnable, timeoutMillis);
                            reportNoRespondWait();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                    // The default message view and the window background are recoloured from
                    // resources, black text on white.
                    View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
                    if (message != null && message instanceof TextView) {
                        ((TextView) message).setTextColor(getResources().getColor(R.color.color_black));
                    }
                    dialog.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_white));
                    reportNoRespondShown();
                }
            } catch (Exception ex) {
            }
        }
    };
}
