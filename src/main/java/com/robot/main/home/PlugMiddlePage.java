/*
 * An in-between screen for one app installed in the plugin space, opened with its package name as
 * an extra. It looks the app up for user 0, shows its label, icon and the coin count stored in the
 * global_config preferences. The launch button opens LoadingActivity for the app, may send a
 * broadcast and marks the package as launched. The other button opens LoadingActivity alone. When
 * the app is missing, both buttons show a toast and do nothing else.
 */
package com.robot.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.main.util.GlobalPrefs;
import com.robot.main.util.LogUtils;
import com.robot.main.util.StatusBarUtil;
import com.robot.main.util.ToastUtils;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;

public class PlugMiddlePage extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key read in onCreate. start puts the package name under it.
     */
    public static String PKG_NAME_EXTRA = "pkg_name";

    private TextView appNameTitle;
    private TextView appNameBottom;
    private TextView coinText;

    private RelativeLayout backLayout;
    private RelativeLayout launchLayout;
    private RelativeLayout withdrawLayout;
    private ImageView appIcon;

    private InstalledAppItem appInfo;

    /**
     * getStringExtra overwrites this in onCreate and may give null. TextUtils.isEmpty in
     * showAppInfo covers both null and empty.
     */
    private String pkgName = "";

    public static void start(Context context, String pkgName) {
        Intent starter = new Intent(context, PlugMiddlePage.class);
        starter.putExtra(PKG_NAME_EXTRA, pkgName);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_middle_page);
        StatusBarUtil.setStatusBarBackground(this, false, R.drawable.shape_app_list_title);

        this.pkgName = getIntent().getStringExtra(PKG_NAME_EXTRA);

        // Views must be bound before showAppInfo, which writes into them.
        initViews();
        showAppInfo();
        ReportService.reportEvent("qtt_middle_page_show");
    }

    private void showAppInfo() {
        // When this returns early, appInfo stays null, and the launch and withdraw handlers check
        // for that.
        if (TextUtils.isEmpty(this.pkgName)) {
            ToastUtils.showToastRes(this, R.string.string_app_noexist);
            return;
        }
        // Looks the app up for user 0. A null result means the package isn't installed there.
        LocInstalledApk locInstalledApk = LibAppPluginOps
                .getInstalledAppInfo(this.pkgName, 0);
        if (locInstalledApk == null) {
            ToastUtils.showToastRes(this, R.string.app_not_found);
            return;
        }
        this.appInfo = new InstalledAppItem(this, locInstalledApk);
        this.appNameTitle.setText(this.appInfo.label);
        this.appNameBottom.setText(this.appInfo.label);
        this.appIcon.setImageDrawable(this.appInfo.icon);

        SharedPreferences pref = getContext().getSharedPreferences(
                "global_config", Context.MODE_PRIVATE);
        // The count defaults to 0 if no coin value has been saved. Concatenating with "" turns it
        // into text for the TextView.
        int coin = pref.getInt("coin", 0);
        this.coinText.setText("" + coin);
    }

    private void initViews() {
        this.appNameTitle = findViewById(R.id.plug_title_app_name);
        this.appNameBottom = findViewById(R.id.bottom_app_name);
        this.coinText = findViewById(R.id.content_tv_coin);

        this.withdrawLayout = findViewById(R.id.plug_rl_with_despoint);
        this.backLayout = findViewById(R.id.plug_middle_back);

        this.launchLayout = findViewById(R.id.rl_lanuch_app);

        this.appIcon = findViewById(R.id.plug_app_icon);

        this.launchLayout.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
        this.withdrawLayout.setOnClickListener(this);
    }

    private void launchApp() {
        if (this.appInfo == null) {
            ToastUtils.showToastRes(this, R.string.app_not_found);
            return;
        }

        SharedPreferences pref = getContext().getSharedPreferences("global_config",
                Context.MODE_PRIVATE);
        SharedPreferences testModePrefs = getContext()
                .getSharedPreferences("APK_TEST_MMODE", 0);
        String inviteCode = pref.getString("invite_code", "");
        String resultLevel = pref.getString("sp_result_level", "");
        String shortUrl = pref.getString("short_url", "");

        String server_version = GlobalPrefs.getString(getContext(), "app_version");
        String share_rule = testModePrefs.getString("share_content_rule", "");
        String share_content = testModePrefs.getString("key_share_content", "");

        LogUtils.debug("inviteCode", inviteCode);
        LoadingActivity.start(this, this.appInfo, 0, false, null);
        // The start_app_sucess broadcast, with the package under pkgname, is sent only for apps
        // whose fresh flag is set.
        if (appInfo.fresh) {
            Intent intent = new Intent("start_app_sucess");
            intent.putExtra("pkgname", this.appInfo.packageName);
            sendBroadcast(intent);
        }
        // Marks the package as launched for user 0 after LoadingActivity has been started.
        LibAppPluginOps.setPackageLaunch(0, this.appInfo.packageName, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish runs even when launchApp returned early on a missing app, so the page closes
            // after its toast.
            case R.id.rl_lanuch_app:
                ReportService.reportEvent("middle_page_gotoapp_click");
                launchApp();
                finish();
                break;
            case R.id.plug_middle_back:
                finish();
                break;
            // Starts the same LoadingActivity as the launch button, but sends no broadcast and
            // doesn't mark a launch. The click event is reported whether or not the app was found.
            case R.id.plug_rl_with_despoint:
                if (this.appInfo != null) {
                    LoadingActivity.start(this,
                            this.appInfo,
                            0, false, null);
                    finish();
                } else {
                    ToastUtils.showToastRes(this, R.string.app_not_found);
                }
                ReportService.reportEvent("middle_page_withdespoint_click");
            default:
                break;
        }
    }
}
