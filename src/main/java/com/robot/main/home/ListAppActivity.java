/*
 * Hosts the app-picking screen. start records the source in a static field and opens it for a
 * result; onCreate shows ListAppFragment with that source after a 200 ms delay. Selections from
 * the search screen are relayed to whichever fragment sits in the container. Back from the list
 * fragment reports events, saves a feedback flag and lets the fragment finish with its result
 * before closing. onCreate also resets the stored install mode to
 * AppManagerService.INSTALL_DEPEND_SYSTEM when it holds any other value.
 */
package com.robot.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkKind;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.StatusBarUtil;
import com.robot.main.util.TraceHelper;
import com.robot.ui.statistics.ReportService;

import java.util.List;

import jonathanfinerty.once.Once;

public class ListAppActivity extends BaseActivity implements ListAppFragment.AppSelectionListener, SearchFragment.OnAppsSelectedListener {

    private static final double SCALE_RATIO = 0.86;
    private ImageView pulseIcon, fadeIcon;
    private LinearLayout contentLayout;
    private RelativeLayout overlayLayout;
    private View chooseAlertView;
    private Handler handler = new Handler();
    /**
     * Static, so the source survives only while the process lives; it is set by start and read
     * when the delayed fragment is created.
     */
    private static String fragmentArg;
    public static final boolean IS_DEBUG = false;
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static final String PLAY_LAUNCH_ACTIVITY = "com.google.android.finsky.activities.LaunchUrlHandlerActivity";
    private static final String MARKET_URL_PREFIX = "market://details?id=";
    private static long lastActionTime;
    private static final int CLICK_DELAY_MS = 2000;

    /**
     * Request code 5 is what the calling activity receives in onActivityResult.
     */
    public static void start(Activity activity, String source) {
        fragmentArg = source;
        Intent intent = new Intent(activity, ListAppActivity.class);
        activity.startActivityForResult(intent, 5);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_apps);
        StatusBarUtil.setStatusBarDrawable(this, false, R.drawable.shape_app_list_title);
        // The fragment is added 200 ms after onCreate. Until then the container is empty, and
        // onBackPressed does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFragment(R.id.activity_list_app_container, ListAppFragment.newInstance(fragmentArg));
            }
        }, 200);
        chooseAlertView = findViewById(R.id.rl_choose_one_app_alert);
        // A missing key reads as 256. Any stored value other than INSTALL_DEPEND_SYSTEM is
        // overwritten, and the "showInstallMode" step is marked done at the same time.
        int mode = AppPreferences.getInstance().getInt("installMode", 256);
        if (mode != AppManagerService.INSTALL_DEPEND_SYSTEM) {
            Once.markDone("showInstallMode");
            AppPreferences.getInstance().putInt("installMode", AppManagerService.INSTALL_DEPEND_SYSTEM);
        }
    }


    protected int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending fragment post, so a quick exit within 200 ms does not add a fragment
        // to a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void setupFragmentCallback() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (fragment != null && fragment instanceof ListAppFragment) {
            ListAppFragment listFragment = ((ListAppFragment) fragment);
            listFragment.setListener(new ListAppFragment.GuideListener() {
                @Override
                public void attach() {

                    contentLayout.setVisibility(View.VISIBLE);
                    startAnimations();
                    overlayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listFragment.clickAddButton();
                        }
                    });
                }
            });
        }
    }

    private void startAnimations() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator pulseScaleX = ObjectAnimator.ofFloat(pulseIcon, "scaleX", 1.1f, 1.0f, 1.1f);
        pulseScaleX.setRepeatCount(ValueAnimator.INFINITE);
        pulseScaleX.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator pulseScaleY = ObjectAnimator.ofFloat(pulseIcon, "scaleY", 1.1f, 1.0f, 1.1f);
        pulseScaleY.setRepeatCount(ValueAnimator.INFINITE);
        pulseScaleY.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator fadeScaleX = ObjectAnimator.ofFloat(fadeIcon, "scaleX", 0.5f, 1.0f, 0.0f);
        fadeScaleX.setRepeatCount(ValueAnimator.INFINITE);
        fadeScaleX.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator fadeScaleY = ObjectAnimator.ofFloat(fadeIcon, "scaleY", 0.5f, 1.0f, 0.0f);
        fadeScaleY.setRepeatCount(ValueAnimator.INFINITE);
        fadeScaleY.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator fadeAlpha = ObjectAnimator.ofFloat(fadeIcon, "alpha", 0.8f, 0.1f);
        fadeAlpha.setRepeatCount(ValueAnimator.INFINITE);
        fadeAlpha.setRepeatMode(ValueAnimator.RESTART);
        animatorSet.playTogether(pulseScaleX, pulseScaleY, fadeScaleX, fadeScaleY, fadeAlpha);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }


    public void showChooseAlert(boolean show) {
        LogUtils.error("loading", " showChooseAlert :  " + show);
    }

    private void openInGooglePlay() {
        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(GOOGLE_PLAY_PACKAGE, PLAY_LAUNCH_ACTIVITY));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Uri marketUri = Uri.parse("http://market.android.com/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                intent.setPackage(GOOGLE_PLAY_PACKAGE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.not_install_gp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a ListAppFragment gets the extra handling; any other fragment just pops normally.
        // With no fragment yet, back is consumed without effect.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (fragment != null) {
            if (fragment instanceof ListAppFragment) {
                ReportService.reportEvent("addapp_dialog_back");
                TraceHelper.trace("addapp_dialog_back");
                // The "_new" variants are reported in addition to the plain events, only when
                // ShareUtils.isSameDayAsLast returns true.
                if (ShareUtils.isSameDayAsLast()) {
                    ReportService.reportEvent("addapp_dialog_back_new");
                    TraceHelper.trace("addapp_dialog_back_new");
                }
                CommonUtils.saveFeedback(false, "adpb");
                ((ListAppFragment) fragment).finishWithResult();
                // The broadcast goes out before the activity closes, after the fragment has set
                // its result.
                sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }

    }


    @Override
    public void onAppsSelected(List<ApkKind> selectedItems) {
        String searchData = "";
        for (int i = 0; i < selectedItems.size(); i++) {
            searchData = searchData + "_" + ((ApkData) selectedItems.get(i)).packageName;
        }
        LogUtils.debug("searchBack", "search data == " + searchData);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        // Only a ListAppFragment receives the new list; when the search fragment is showing the
        // selection is only logged.
        if (null != fragment && fragment instanceof ListAppFragment) {
            LogUtils.debug("searchBack", "ListAppFragment show");
            ((ListAppFragment) fragment).updateAppList(selectedItems);
        } else if (null != fragment && fragment instanceof SearchFragment) {
            LogUtils.debug("searchBack", "SearchFragment show");
        }
    }

    @Override
    public void onSelectedAppsChanged(List<ApkKind> selectedItems) {
        String searchData = "";
        for (int i = 0; i < selectedItems.size(); i++) {
            ApkKind temp = selectedItems.get(i);
            if (temp instanceof ApkData) {
                searchData = searchData + "_" + ((ApkData) temp).packageName;
            }
        }
        LogUtils.debug("searchBack", "filtersearchData data == " + searchData);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (null != fragment && fragment instanceof ListAppFragment) {
            LogUtils.debug("searchBack", "ListAppFragment show");
        } else if (null != fragment && fragment instanceof SearchFragment) {
            LogUtils.debug("searchBack", "SearchFragment show");
            ((SearchFragment) fragment).setSelectedItems(selectedItems);
        }
    }

}
