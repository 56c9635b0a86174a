/*
 * Shows a share prompt as a popup under a given view, at most one at a time, gated by counters and
 * timestamps in AppPreferences. shouldShowGuide decides whether to show. showGuide records the
 * counters, shows the popup and schedules dismissRunnable to close it after 5 seconds. Tapping the
 * popup opens the system share chooser. All state is static, and the optional callback is told
 * when the popup is shown and when the timed dismiss runs.
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.robot.main.R;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.LogUtils;

public class ShareGuide {
    /**
     * The popup currently shown, or null after a dismiss.
     */
    private static PopupWindow guidePopup;

    /**
     * No-arg Handler binds to the Looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler();
    /**
     * Runs after the 5-second delay and calls onDismissed even when the popup was already closed
     * by a tap.
     */
    private static Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
            }
            guidePopup = null;
            if (callback != null) {
                callback.onDismissed();
            }
        }
    };

    private static ShareGuideCallback callback;
    /**
     * Appended to the share text.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.garritix.robot";


    public static void showGuide(Activity activity, View root) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean shouldshow = shouldShowGuide();
        if (shouldshow) {
            // Increments shareCount, stamps the show time and sets localHasAlreadyShowPop to 1,
            // which blocks further shows until resetShareState clears it.
            int clickCount = AppPreferences.getInstance().getInt("shareCount", 0);
            AppPreferences.getInstance().put("shareCount", clickCount + 1);
            AppPreferences.getInstance().put("shareShowPopLocalTime", System.currentTimeMillis());
            AppPreferences.getInstance().put("localHasAlreadyShowPop", 1);
            // Replaces any popup already showing, so only one is up at a time.
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
            }
            guidePopup = new PopupWindow(activity);
            View share_guide_window = View.inflate(activity, R.layout.layout_share_guide_popwinow, null);

            guidePopup.setContentView(share_guide_window);
            // 设置弹出窗体的宽
            guidePopup.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的高
            guidePopup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
            guidePopup.setBackgroundDrawable(new BitmapDrawable());

            guidePopup.showAsDropDown(root, 0, 0);
            if (callback != null) {
                callback.onShown();
            }
            handler.postDelayed(dismissRunnable, 5 * 1000);

            share_guide_window.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // 传递数据
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_content) + PLAY_STORE_URL);
                    // 设置发送数据类型
                    shareIntent.setType("text/plain");
                    // 创建分享的Dialog
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_to)));
                    // Sets shareCount to 4; with the default cloudShareCount of 3, shouldShowGuide
                    // then never shows the prompt again. The pending dismissRunnable is not
                    // removed here, so it still fires later.
                    AppPreferences.getInstance().put("shareCount", 4);
                    guidePopup.dismiss();
                    guidePopup = null;
                }
            });
        }

    }

    public static void dismissGuide() {
        // Cancels the pending timed dismiss, so onDismissed is not called on this path.
        handler.removeCallbacks(dismissRunnable);
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
            guidePopup = null;
        }
    }

    /**
     * Returns true only when shareCount is below cloudShareCount, the last show is within the
     * interval, localHasAlreadyShowPop is 0 and app_lanuch_count equals cloudSharelaunchAppCount
     * exactly. With defaults (2 launches, 24 hours, 3 shows), launch count 2, shareCount 0 and no
     * stored time give true, while launch count 3 gives false.
     */
    public static boolean shouldShowGuide() {
        int cloudAppCountNum = AppPreferences.getInstance().getInt("cloudSharelaunchAppCount", 2);
        int cloudTimeInterval = AppPreferences.getInstance().getInt("cloudShareTimeInterval", 24);

        int cloudshowCount = AppPreferences.getInstance().getInt("cloudShareCount", 3);

        int locaHasAlreadyShowPop = AppPreferences.getInstance().getInt("localHasAlreadyShowPop", 0);

        LogUtils.debug("share", "app_start_num = " + cloudAppCountNum + " time_interval = " + cloudTimeInterval + " show_pop_num = " + cloudshowCount);

        int localAppCount = AppPreferences.getInstance().getInt("app_lanuch_count", 0);
        int localshowCount = AppPreferences.getInstance().getInt("shareCount", 0);

        long localshowPopTime = AppPreferences.getInstance().getLong("shareShowPopLocalTime", 0);
        LogUtils.debug("share", "ApplaunchCount = " + localAppCount + " localshowCount = " + localshowCount);
        long current = System.currentTimeMillis();
        if (localshowCount < cloudshowCount) {
            // The hour interval becomes milliseconds in long arithmetic, so large intervals do not
            // overflow int. Once more than that many hours have passed since the last show, state
            // is reset and this call returns false.
            if (localshowPopTime != 0 && (current - localshowPopTime) > 1000L * 60 * 60 * cloudTimeInterval) {
                resetShareState();
                return false;
            } else if (locaHasAlreadyShowPop == 0) {
                if (cloudAppCountNum == localAppCount) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Restamps the show time to now so the next interval starts fresh, and zeroes the launch count
     * and show flag; shareCount is left unchanged.
     */
    private static void resetShareState() {
        AppPreferences.getInstance().put("shareShowPopLocalTime", System.currentTimeMillis());
        AppPreferences.getInstance().put("app_lanuch_count", 0);
        AppPreferences.getInstance().put("localHasAlreadyShowPop", 0);
        AppPreferences.getInstance().put("LastLanuchAppName", "");
    }


    /**
     * One static listener; a later call replaces it, and the static field keeps it alive.
     */
    public static void setCallback(ShareGuideCallback listener) {
        callback = listener;
    }

    interface ShareGuideCallback {
        void onShown();

        void onDismissed();
    }
}
