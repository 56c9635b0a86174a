/*
 * Shows install progress for one package in one of two flows chosen from the launch extras. In the
 * download flow, progress broadcasts go through progressHandler to the bar and percent label, and
 * reaching 100 switches the screen to an installing state driven by a one-second timer that adds
 * 10 per tick. In the clone flow the timer starts at once and DownloadQt.startAddVirtual runs
 * unless DownloadQt.wechatInstalling is set. An install-success broadcast looks up the installed
 * entry through LibAppPluginOps, hands it to LoadingActivity and closes this screen. The receiver
 * registered in onCreate is unregistered, and the timer cancelled, in onDestroy.
 */
package com.robot.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.main.util.ApiClient;
import com.robot.main.util.GlobalPrefs;
import com.robot.main.util.LogUtils;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.PermissionUtils;
import com.robot.main.util.StatusBarUtil;
import com.robot.main.util.ToastUtils;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 内地安装界面
 */
public class InlandInstallingActivity extends BaseActivity {

    AppItem appItem;
    private ImageView iconView;
    private TextView appNameView;
    private TextView installingText;
    private TextView waitingText;
    private TextView percentText;
    private TextView notifyText;
    private ProgressBar progressBar;
    /**
     * Value the timer task writes to the bar in steps of 10; startProgressTimer and the 100%
     * branch of progressHandler reset it to 0.
     */
    private int progress = 0;
    private RelativeLayout backLayout;

    private TextView titleText;
    private int position = 0;
    /**
     * Last percentage received from a progress broadcast.
     */
    private int lastProgress = 0;
    private String downloadChannel = "ghostdownload";
    private Timer progressTimer;
    private TimerTask progressTimerTask;

    /**
     * Empty until onCreate picks a flow, then equal to qttMode or wechatMode; the receiver
     * forwards download progress only while it equals qttMode.
     */
    private String currentMode = "";
    private String qttMode = "install_qtt";
    private String wechatMode = "install_wechat";

    /**
     * Set in onCreate from the looked-up PackageInfo, or from apkDataLite's package name when that
     * lookup fails; targetAppName stays empty in the fallback, so showInstalledApp is then never
     * reached.
     */
    private String targetPackage = "";
    private String targetAppName = "";

    /**
     * Runs on the thread that created the activity, so progress from the receiver reaches the
     * views as message 1011 with the percent in arg1. At 100 the bar resets to 0 and
     * startProgressTimer takes over to show install progress: 100, then 0, 10, 20 and so on, one
     * step per second.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1011:
                    LogUtils.debug("InlandInstallingActivity", "progress == " + msg.arg1);
                    progressBar.setProgress(msg.arg1);
                    percentText.setVisibility(View.VISIBLE);
                    percentText.setText(msg.arg1 + "%");
                    if (msg.arg1 == 100) {
                        progressBar.setProgress(0);
                        progress = 0;
                        startProgressTimer();
                        titleText.setText("正在安装");
                        installingText.setText("正在安装...");
                        waitingText.setVisibility(View.VISIBLE);
                        percentText.setVisibility(View.GONE);
                    }
                    lastProgress = msg.arg1;
                    break;
            }
        }
    };

    /**
     * Handles two of the registered actions: download progress, forwarded only in the download
     * flow, and install success, which picks how the installed package is opened by its package
     * name and the current mode.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("inviteCode", "action == " + intent.getAction());
            String action = intent.getAction();
            if (action.equals("download_apk_progress")) {
                if (qttMode.equals(currentMode)) {
                    // A missing extra reads as 0.
                    int updateTotalSize = intent.getIntExtra("progress_total", 0);
                    Message progressMsg = new Message();
                    progressMsg.what = 1011;
                    progressMsg.arg1 = updateTotalSize;
                    progressHandler.sendMessage(progressMsg);
                }
            } else if (action.equals("install_apk_sucess")) {
                // 安装成功后打开已安装的应用
                if (!TextUtils.isEmpty(targetPackage) && targetPackage.equals("com.jifen.qukan") && qttMode.equals(currentMode)) {
                    // Only the fixed package in the download flow goes to launchQtt; every other
                    // success needs both the package and the label set.
                    launchQtt();
                } else {
                    if (!TextUtils.isEmpty(targetPackage) && !TextUtils.isEmpty(targetAppName)) {
                        showInstalledApp(targetPackage, targetAppName);
                    }
                }
            }
        }
    };

    /**
     * Fills the bar, stops the timer task and looks up the installed entry with flag 0. A null
     * entry shows an error toast and leaves the screen open; otherwise the entry is wrapped, one
     * hard-coded package gets a bundled icon, LoadingActivity starts with it and this screen
     * finishes.
     */
    private void showInstalledApp(String packageName, String appName) {
        progressBar.setProgress(100);
        // Only the task is cancelled here; the Timer itself is cancelled in onDestroy.
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
        LocInstalledApk installedApk = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        if (installedApk == null) {
            ToastUtils.showToast(this, appName + "安装错误");
            return;
        }
        InstalledAppItem installedAppItem = new InstalledAppItem(this, installedApk);
        if (installedAppItem.getPackageName().equals("com.tencent.mm")) {
            installedAppItem.icon = getResources().getDrawable(R.drawable.icon_weixin);
        }
        LoadingActivity.start(this, installedAppItem, 0, false, null);
        finish();
    }


    /**
     * Same path as showInstalledApp but for the fixed package, always replacing the icon and label
     * with bundled ones. The invite code from global_config is read and written to the debug log
     * before LoadingActivity starts.
     */
    private void launchQtt() {
        progressBar.setProgress(100);
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
        LocInstalledApk installedApk = LibAppPluginOps.getInstalledAppInfo("com.jifen.qukan", 0);
        if (installedApk == null) {
            ToastUtils.showToast(this, "趣头条安装错误");
            return;
        }
        InstalledAppItem installedAppItem = new InstalledAppItem(this, installedApk);
        installedAppItem.icon = getResources().getDrawable(R.drawable.icon_qtt);
        installedAppItem.label = "趣头条";

        String inviteCode;

        SharedPreferences sp = this.getContext().getSharedPreferences("global_config", 0);
        SharedPreferences shareSP = this.getContext().getSharedPreferences("APK_TEST_MMODE", 0);

        inviteCode = sp.getString("invite_code", "");

        sp.getString("sp_result_level", "");
        sp.getString("short_url", "");
        GlobalPrefs.getString(this.getContext(), "app_version");
        shareSP.getString("share_content_rule", "");
        shareSP.getString("key_share_content", "");

        LogUtils.debug("inviteCode", inviteCode);
        LoadingActivity.start(this, installedAppItem, 0, false, null);
        finish();
    }

    /**
     * Checks the external storage read and write permissions and builds the intent only on grant;
     * apkData is added only when non-null, and onCreate closes the screen without it unless
     * isGhost is true. The rationale and denied callbacks both request the permissions again with
     * request code 1 and show a dialog pointing to the app settings, so no activity starts in
     * those cases.
     */
    public static void start(final Context context, final ApkDataLite apkData, final int installmodel, final boolean isGhost, final int position) {
        PermissionUtils.checkPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(context, InlandInstallingActivity.class);
                if (apkData != null) {
                    intent.putExtra("apkDateLite", apkData);
                }
                intent.putExtra("installmodel", installmodel);
                intent.putExtra("isGhost", isGhost);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }

            @Override
            public void onShowRationale(String... deniedPermissions) {
                PermissionUtils.requestPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                PermissionUtils.showPermissionDialog(context, "下载更新需要SD卡权限，点击前往转到应用的设置界面，请开启应用的相关权限");
            }

            @Override
            public void onDenied(String... denied) {
                PermissionUtils.requestPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                PermissionUtils.showPermissionDialog(context, "下载更新需要SD卡权限，点击前往转到应用的设置界面，请开启应用的相关权限");
            }
        });
    }


    /**
     * Binds the views and registers the receiver before reading the extras, then resolves the
     * target package and label and picks a flow.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installing_inland);
        StatusBarUtil.setStatusBarColor(this, true, R.color.color_white);
        iconView = findViewById(R.id.inland_install_apk_icon);
        appNameView = findViewById(R.id.inland_install_apk_name);
        installingText = findViewById(R.id.tv_installing);
        waitingText = findViewById(R.id.tv_wait_installing);
        percentText = findViewById(R.id.inland_install_percent);
        notifyText = findViewById(R.id.install_notify);
        progressBar = findViewById(R.id.install_dowanload_progress);
        titleText = findViewById(R.id.install_inland_title);

        progressBar.clearAnimation();

        backLayout = findViewById(R.id.install_avout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_apk_progress");
        intentFilter.addAction("install_apk_sucess");
        intentFilter.addAction("install_apk_timer");

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(installReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(installReceiver, intentFilter);
        }
        Intent intent = getIntent();
        ApkDataLite apkDataLite = intent.getParcelableExtra("apkDateLite");
        // Missing extras default to installmodel 1000, isGhost false and position 0.
        int installModel = intent.getIntExtra("installmodel", 1000);
        boolean isRecommendInstall = intent.getBooleanExtra("isGhost", false);
        position = intent.getIntExtra("position", 0);
        PackageInfo packageInfo = null;
        if (apkDataLite != null) {
            // Looks the package up by name with flag 0; on success both target fields come from
            // the result, otherwise only the package name is kept and the label stays empty.
            packageInfo = LibAppPluginOps.getOutsidePackageInfo(apkDataLite.packageName, 0);
            if (packageInfo != null) {
                targetPackage = packageInfo.packageName;
                targetAppName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            } else {
                targetPackage = apkDataLite.packageName;
            }

        }
        PackageManager packageManager = this.getPackageManager();
        // isGhost picks the flow. True downloads and installs the fixed package. False
        // clone-installs apkDataLite, and without it the screen closes.
        if (isRecommendInstall) {
            currentMode = qttMode;
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_qtt));
            File mAppFile = new File(DownloadQt.getApkPath(this));
            // Three states from DownloadQt's static flags: installing only restarts the timer
            // display; idle starts a download, first fetching the URL if none is cached;
            // downloading sets the download labels and waits for progress broadcasts.
            if (DownloadQt.qukanInstalling) {
                //当前正在安装
                startProgressTimer();
            } else if (!DownloadQt.downloading) {
                LogUtils.debug("tapasd", "is Downloading " + DownloadQt.downloading);
                SharedPreferences sp = getSharedPreferences("global_config", 0);
                // URL cached by fetchDownloadUrl; an empty value means it has to be requested
                // first.
                String downloadUrl = sp.getString("download_url", "");
                if (TextUtils.isEmpty(downloadUrl)) {
                    fetchDownloadUrl();
                } else {
                    LogUtils.debug("tapasd", "doDownloadApk");
                    startDownload(downloadUrl);
                }
            } else {
                titleText.setText("正在下载");
                installingText.setText("正在下载趣头条...");
                waitingText.setVisibility(View.GONE);
                percentText.setVisibility(View.VISIBLE);
            }
        } else if (apkDataLite == null) {
            finish();
        } else {
            currentMode = wechatMode;
            // The timer is the only indicator in this flow, since the percent label is hidden.
            startProgressTimer();

            if (packageInfo != null) {
                iconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
            }
            appNameView.setText(targetAppName);
            installingText.setText("正在克隆安装...");
            percentText.setVisibility(View.GONE);
            if (apkDataLite.packageName.equals("com.tencent.mm")) {
                waitingText.setText("趣头条需要微信验证，微信需先克隆安装");
                notifyText.setText("微信是一个双开账号，请放心使用");
            } else {
                waitingText.setText("");
                notifyText.setText(targetAppName + "是一个双开账号，请放心使用");
            }
            // While a clone install is already running no second startAddVirtual is made, and this
            // screen only waits for the success broadcast.
            if (DownloadQt.wechatInstalling) {
                //当前正在安装
            } else {
                DownloadQt.startAddVirtual(this, apkDataLite, installModel, isRecommendInstall);
                ReportService.reportEvent("weixin_loading_install_page");
            }
        }
    }

    /**
     * Without a network connection only a toast is shown and the labels stay as they were.
     * Otherwise the labels switch to downloading and DownloadQt.startDownload runs with false as
     * its third argument, with progress coming back through the receiver.
     */
    private void startDownload(String downloadUrl) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(this, "当前网络不可用，请设置网络");
            return;
        }
        titleText.setText("正在下载");
        installingText.setText("正在下载趣头条...");
        waitingText.setVisibility(View.GONE);
        percentText.setVisibility(View.VISIBLE);
        DownloadQt.startDownload(this, downloadUrl, false);
    }

    /**
     * Requests /resources with the fixed package name and an empty type. The response's data field
     * is itself a JSON string and is parsed a second time to read url; a non-empty url is cached
     * in global_config and the download starts, an empty one does nothing, and a failure shows its
     * message as a toast.
     */
    private void fetchDownloadUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "");
        params.put("name", "com.jifen.qukan");
        ApiClient.getInstance(this).request("/resources", 0, params, new ApiClient.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("onReqSuccess", "result is " + response);
                JSONObject jsonObject = JSONObject.parseObject(response);
                String data = jsonObject.getString("data");
                JSONObject object = JSONObject.parseObject(data);
                String downloadUrl = object.getString("url");
                if (!TextUtils.isEmpty(downloadUrl)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("global_config", 0);
                    // commit writes synchronously, so the next onCreate finds the URL in the
                    // cache.
                    sharedPreferences.edit().putString("download_url", downloadUrl).commit();
                    startDownload(downloadUrl);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(InlandInstallingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancels any earlier task and timer before creating new ones, so only one ticker drives the
     * bar. Ticks run every 1000 ms with no initial delay: the first tick moves 0 to 10, the tenth
     * reaches 100, and the eleventh sees 100 and cancels its own task, leaving the bar full.
     */
    private void startProgressTimer() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progress = 0;
        progressBar.setProgress(0);
        progressTimer = new Timer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (progress == 100) {
                    progressBar.setProgress(progress);
                    progressTimerTask.cancel();
                } else {
                    progress = progress + 10;
                    progressBar.setProgress(progress);
                }
            }
        };
        progressTimer.schedule(progressTimerTask, 0, 1000);
    }

    /**
     * Stops the timer, drops pending progress messages so the handler no longer touches the views,
     * and unregisters the receiver that onCreate registers on every launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressHandler.removeMessages(1011);
        unregisterReceiver(installReceiver);
        progressBar.clearAnimation();
    }

}
