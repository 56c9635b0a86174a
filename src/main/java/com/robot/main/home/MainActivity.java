/*
 * Hosts the home screen: a drawer, a view pager of pages from HomePagerAdapter, a banner ad and an
 * interstitial ad type chosen at random. onCreate counts launches, logs usage stats, starts the ad
 * SDKs, checks for updates, schedules start reports, requests phone-state and storage permissions
 * and registers wechatInstallReceiver, which onDestroy unregisters along with the other
 * registrations. onResume looks in the clipboard for an invite code. Lists returned to
 * onActivityResult go to the listeners added through addFragmentListener. A back press closes the
 * drawer first; otherwise the activity exits only on a second press within 2 s.
 */
package com.robot.main.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.garritix.main.li.helper.utils.LiHelperManager;
import com.garritix.main.location.interfaces.AppCrashListener;
import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.garritix.main.li.server.x32.X32Helper;
import com.robot.main.R;
import com.robot.main.ads.AdManager;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.adapter.HomePagerAdapter;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.update.UpdateCallback;
import com.robot.main.update.UpdateManager;
import com.robot.main.util.AdReporter;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.DialogCallback;
import com.robot.main.util.DialogUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.ScreenAdapter;
import com.robot.main.util.StatusBarUtil;
import com.robot.main.util.ToastUtils;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;
import com.robot.ui.util.DelayedExecutor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    HomePagerAdapter pagerAdapter;
    ViewPager viewPager;
    private DrawerLayout drawerLayout;
    /**
     * Static, so it survives recreation of this activity; 0 means no earlier press has been seen.
     */
    private static long lastBackPressTime = 0;
    private static final int doubleClickInterval = 2000;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareLayout();

        // Tells LibAppPluginOps the pid of this process as the home app.
        LibAppPluginOps.setHomeAppPid(android.os.Process.myPid());
        LogUtils.error("setHomeAppPid", " main activity");
        ScreenAdapter.adaptActivity(this);
        setContentView(R.layout.activity_main);

        // No action is taken when initialization completes.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AppLovinSdk.initializeSdk(this);

        StatusBarUtil.setup(this);

        drawerLayout = findViewById(R.id.drawerLayout);

        viewPager = findViewById(R.id.app_viewpager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.getCount();


        // homeFirstlaunchTime is written only while the stored count is 0, so only on the first
        // start; the count then goes from 0 to 1, 1 to 2 and so on.
        int launchount = AppPreferences.getInstance().getInt("launchhomeCount");
        if (launchount == 0) {
            AppPreferences.getInstance().putLong("homeFirstlaunchTime", System.currentTimeMillis());
        }
        ++launchount;
        AppPreferences.getInstance().putInt("launchhomeCount", launchount);
        // Logs the last-used time and package of each usage-stats entry from time 0 to now; a null
        // list is skipped.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
            List<UsageStats> usageStatsList =
                    usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
            if (usageStatsList != null) {
                for (UsageStats usageStats : usageStatsList) {

                    LogUtils.error("recent act", "time:" + usageStats.getLastTimeUsed() + " pkg:" + usageStats.getPackageName());
                }
            }
        }


        checkForUpdate();
        scheduleReport();
        requestRequiredPermissions();
        // guidePopShowing follows whether the ShareGuide pop-up is showing; onDestroy clears this
        // callback and dismisses the guide.
        ShareGuide.setCallback(new ShareGuide.ShareGuideCallback() {
            @Override
            public void onShown() {
                LogUtils.debug("isGuidePopShow", "isGuidePopShow = true");
                guidePopShowing = true;
            }

            @Override
            public void onDismissed() {
                LogUtils.debug("isGuidePopShow", "isGuidePopShow = false");
                guidePopShowing = false;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ASSISTANT_AUTO_NO_WECHAT");
        // Registered here and unregistered in onDestroy. The two must stay paired, or
        // unregisterReceiver throws IllegalArgumentException. From API 34 a receiver of an app's own
        // action must say whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatInstallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatInstallReceiver, filter);
        }
        X32Helper.startPreActivity();
        LiHelperManager.getInstance().init();

        // AdManager.init runs here only when the activity is restored from saved state.
        if (savedInstanceState != null) {
            AdManager.getInstance().init();
        }
        AdManager.getInstance().attachBanner(this, R.id.ad_banner_layout, AdReporter.positionHomeBanner);
        // When pickRandom returns 3 or more, the ad type keeps its current value; otherwise it is
        // set to positionHomeInterstitial.
        if (AdManager.pickRandom() >= 3) {

            return;
        }
        AdManager.getInstance().setAdType(AdReporter.positionHomeInterstitial);
    }


    /**
     * From API 23, asks only for those of the two permissions not yet granted, under
     * permissionRequestCode (1000); with both granted no request is made, and
     * onRequestPermissionsResult handles the reply.
     */
    @SuppressLint("WrongConstant")
    private void requestRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
            }
        }
    }

    /**
     * On API 28 and above reports an event and shows a warning dialog whose dismissal finishes
     * this activity; below that it does nothing.
     */
    private void showAndroid9Unsupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ReportService.reportEvent("api_not_support_p");
            DialogUtils warningDialog = DialogUtils.getInstance();
            warningDialog.showWarningDialog(this, "目前暂不支持9.0系统，敬请期待～");
            warningDialog.setListener(new DialogCallback() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
    }

    private void scheduleReport() {
        // The handler uses the looper of the thread running onCreate, so the reports run on the
        // main thread 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportService.reportStart();
                ReportService.reportAlive();
                AdReporter.reportFacebookAdId(getApplicationContext());
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportService.reportEvent("home_main_page_show");
        checkClipboardInvite();
    }

    /**
     * Runs on every resume. Only a plain-text first clip is checked. When it contains the link
     * marker and the code marker, the code between the two markers is taken and the invite screen opens 1 s later. The
     * clipboard is cleared so the same clip is not handled again on the next resume.
     */
    private void checkClipboardInvite() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String clipdataStr = null;
        if (!(clipboardManager.hasPrimaryClip())) {
            return;
        } else {
            if (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                if (item.getText() != null) {
                    clipdataStr = item.getText().toString();
                    clipdataStr.trim();
                    LogUtils.debug("ClipData", "clipdata is == " + clipdataStr);
                    if (clipdataStr.contains("👉下载链接（点击链接，再选择浏览器打开）：") && clipdataStr.contains("填我邀请码：")) {
                        // Takes the text after the first code marker up to the next 👉复制, e.g.
                        // "填我邀请码：AB12 👉复制" gives " AB12 ", trimmed to AB12 before use; without 👉复制
                        // the whole remainder is taken.
                        String code = clipdataStr.split("填我邀请码：")[1].split("👉复制")[0];
                        LogUtils.debug("ClipData", "code is == " + code + "哈哈哈");
                        showInviteCodeInput(code.trim());
                        clipboardManager.setText("");
                    }
                }
            }
        }
    }

    private void showInviteCodeInput(String code) {
        // A new Handler is made for each call, on the looper of the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputInviteCodeActivity.start(MainActivity.this, code);
            }
        }, 1000);
    }


    private void showNoticeDialog(String item, String message) {
        // Posted through DelayedExecutor; the dialog shows only message, and is skipped if the
        // activity is gone, finishing or has no context.
        DelayedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !MainActivity.this.isFinishing() && getContext() != null) {
                    new RuntimeErrorDialog(getContext(), message).show();
                }
            }
        });
    }

    /**
     * Listeners told about APK lists returned in onActivityResult; addFragmentListener and
     * removeFragmentListener keep each listener in the list at most once.
     */
    private List<ApkListCallback> fragmentListeners = new ArrayList<>();

    private boolean guidePopShowing = false;
    private static final int dismissMessageWhat = 258;
    private Dialog dialog;
    /**
     * Dismisses dialog when it gets message 258 (dismissMessageWhat); onDestroy removes pending
     * messages so none are handled after destruction.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissMessageWhat) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };


    /**
     * Static and only ever set to true, in onWindowFocusChanged; WeakActivityCallback shows crash
     * dialogs only once it is true.
     */
    static boolean windowFocused = false;

    private void prepareLayout() {
    }

    private static final long splashDelay = 2500;

    private void releaseLayout() {
    }

    public void addFragmentListener(ApkListCallback listener) {
        if (!fragmentListeners.contains(listener)) {
            fragmentListeners.add(listener);
        }
    }

    public void removeFragmentListener(ApkListCallback listener) {
        if (fragmentListeners.contains(listener)) {
            fragmentListeners.remove(listener);
        }
    }
    private int permissionRequestCode = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 10001 the current page is cast to HomeInLandFragment, so that page must be a
        // HomeInLandFragment or the cast throws ClassCastException; it gets the returned type.
        if (requestCode == 10001 && resultCode == RESULT_OK && data != null) {
            HomeInLandFragment homeInLandFragment = (HomeInLandFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            homeInLandFragment.setBannerVariant(data.getStringExtra("type"));
        }

        // Any OK result with data, 10001 included, also reaches this block: the list under
        // va.extra.APP_INFO_LIST and installMode (default INSTALL_DEPEND_SYSTEM, 256 logged as
        // ghost) go to every listener, and with no list no listener is called.
        if (resultCode == RESULT_OK && data != null) {
            data.hasExtra("back_from");
            ArrayList selectedList = data.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
            int installMode = data.getIntExtra("installMode", AppManagerService.INSTALL_DEPEND_SYSTEM);
            LogUtils.error("installApk-ui", " clone:" + (installMode == AppManagerService.INSTALL_DEPEND_SYSTEM) + "   ghost:" + (installMode == 256));
            if (selectedList != null) {
                for (ApkListCallback l : fragmentListeners) {
                    l.onApkListLoaded(selectedList, installMode, false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and nothing else happens.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // The first press shows the toast and records the time; a second within 2000 ms finishes.
        // Presses at t=0 and t=1500 exit, while at t=0 and t=2500 the second only shows the toast
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > doubleClickInterval) {
            ToastUtils.showToastRes(this, R.string.double_click_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Holds the activity weakly so the crash binder does not keep it alive; a dialog is shown only
     * if the activity still exists, has had window focus and is not finishing.
     */
    private static class WeakActivityCallback extends AppCrashListener.AppCrashListenerBinder {
        private final WeakReference<MainActivity> activityRef;

        public WeakActivityCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAppCrash(String item, String message) throws RemoteException {
            MainActivity activity = activityRef.get();
            if (activity != null && windowFocused && !activity.isFinishing()) {
                activity.showNoticeDialog(item, message);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the ShareGuide callback, pending dismiss messages, the
        // receiver and the ads.
        super.onDestroy();
        ShareGuide.setCallback(null);
        ShareGuide.dismissGuide();
        clearImeServedViews(this);
        dismissHandler.removeMessages(dismissMessageWhat);
        unregisterReceiver(wechatInstallReceiver);
        AdManager.getInstance().destroy();
    }

    // Clears the input method manager's references to views of this context so the activity is not leaked.
    private void clearImeServedViews(Context obj) {
        if (obj == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) obj.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Fields are tried in order. A View from another context ends the loop and leaves later
        // fields as they are; null or non-View values are skipped, and a reflection error is
        // printed before the next field is tried.
        String[] viewArr = {"mCurRootView", "mServedView", "mNextServedView"};
        for (int i = 0; i < viewArr.length; i++) {
            try {
                Field declaredField = inputMethodManager.getClass().getDeclaredField(viewArr[i]);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                Object obj2 = declaredField.get(inputMethodManager);
                if (obj2 != null && (obj2 instanceof View)) {
                    if (((View) obj2).getContext() == obj) {
                        declaredField.set(inputMethodManager, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            windowFocused = true;
        }
    }

    /**
     * Checks for an update when 48 h (172,800,000 ms) have passed since the stored later-time, or else
     * since the previous launch; -1 means unset. last_launch_time is overwritten before the check,
     * so the comparison uses the earlier value.
     */
    private void checkNotifyDue() {
        long update_time = AppPreferences.getInstance().getLong("last_notify_later");
        long last_launch_time = AppPreferences.getInstance().getLong("last_launch_time");
        long current_time = System.currentTimeMillis();
        AppPreferences.getInstance().putLong("last_launch_time", current_time);
        if (update_time != -1L && current_time > update_time && current_time - update_time >= 1000L * 60 * 60 * 48) {
            checkForUpdate();
        } else if (last_launch_time != -1L && current_time > last_launch_time
                && current_time - last_launch_time >= 1000L * 60 * 60 * 48) {
            checkForUpdate();
        }
    }

    private void checkForUpdate() {
        // Both callbacks do nothing here.
        UpdateManager manager = UpdateManager.getInstance();
        manager.start(new UpdateCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        }, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.debug("onRequestPermissionsResult", "requestCode == " + requestCode);
        // Success needs the first and last results granted: with two permissions both are checked,
        // with one the same entry is checked twice. On success below API 28 the current page, cast
        // to HomeInLandFragment, gets onBackPressed.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.debug("onRequestPermissionsResult", "存储权限申请成功");
                    HomeInLandFragment homeInLandFragment = (HomeInLandFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    if (Build.VERSION.SDK_INT >= 28) {
                    } else {
                        homeInLandFragment.onBackPressed();
                    }

                } else {
                    LogUtils.debug("onRequestPermissionsResult", "存储权限申请失败");
                }
            } else {
                LogUtils.debug("onRequestPermissionsResult", "存储权限申请失败");
            }
        }
    }

    /**
     * On ACTION_ASSISTANT_AUTO_NO_WECHAT, looks up the package com.tencent.mm through
     * getOutsidePackageInfo and shows a toast if it or its application info is missing. Otherwise
     * it opens InlandInstallingActivity with an ApkDataLite of the package name and source path,
     * INSTALL_DEPEND_SYSTEM mode, isGhost false and position 0.
     */
    private BroadcastReceiver wechatInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_ASSISTANT_AUTO_NO_WECHAT")) {
                {
                    PackageInfo pkgInfo = LibAppPluginOps.getOutsidePackageInfo("com.tencent.mm", 0);
                    if (pkgInfo == null || pkgInfo.applicationInfo == null) {
                        ToastUtils.showToast(getActivity(), "请先在手机内安装微信");
                        return;
                    }
                    Intent startIntent = new Intent(context, InlandInstallingActivity.class);
                    ApkDataLite apkDataLite = new ApkDataLite(pkgInfo.packageName, pkgInfo.applicationInfo.sourceDir, true);
                    startIntent.putExtra("apkDateLite", apkDataLite);
                    startIntent.putExtra("installmodel", AppManagerService.INSTALL_DEPEND_SYSTEM);
                    startIntent.putExtra("isGhost", false);
                    startIntent.putExtra("position", 0);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                }
            }
        }
    };
}
