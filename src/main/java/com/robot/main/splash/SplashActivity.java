/*
 * Splash screen that waits for background preloading and a minimum time on screen, then opens
 * MainActivity. onCreate records the start time, starts PreloadTask and, on a first launch or
 * after a version change, runs a 12 s progress guide. When preloading ends, MSG_GO_MAIN is queued
 * to arrive no earlier than 800 ms after onCreate. Its handler calls finishProgress, which fills
 * the bar quickly if the guide is still running and then calls goToMain. goToMain opens
 * MainActivity and finishes unless the activity is destroyed. Two back presses within 800 ms close
 * the screen.
 */
package com.robot.main.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.robot.main.AppBuildInfo;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.ads.AdManager;
import com.robot.main.home.MainActivity;
import com.robot.main.util.TraceHelper;
import com.robot.main.util.ApiClient;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.CommonUtils;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jonathanfinerty.once.Once;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final int PROGRESS_DURATION = 12000;
    private static final long DOUBLE_BACK_INTERVAL = 800;
    /**
     * Static, so the time of the last back press outlives this activity instance. It starts at 0,
     * so the first press in a process always counts as a first press.
     */
    private static long lastBackPressTime;

    private static final int MIN_SPLASH_MS = 800;
    private static final int MSG_GO_MAIN = 273;
    /**
     * Set in onDestroy. goToMain returns at once when it is true, so a late message or animation
     * end does not open MainActivity from a destroyed splash.
     */
    private boolean destroyed;

    /**
     * Holds -1 until onCreate sets it. onPostExecute queues MSG_GO_MAIN only once it is no longer
     * -1.
     */
    private long startTime = -1;
    private long backgroundStartTime = -1;

    /**
     * Built by the no-argument constructor on the thread that creates the activity, the main
     * thread, so MSG_GO_MAIN runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GO_MAIN:
                  finishProgress(new Runnable() {
                      @Override
                      public void run() {
                          goToMain();
                      }
                  });
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.pb_progress);
        progressText = findViewById(R.id.tv_progress);

        // 开启异步线程预加载所需要的内容
        new PreloadTask().execute();

        startTime = System.currentTimeMillis();

        CommonUtils.saveFeedback(true, "bst");
        ReportService.reportEvent("show_splash_page");
        TraceHelper.trace("act1-main_home_page");

        int version_old = AppPreferences.getInstance().getInt("version_code");

        // Stores the current version code so the next launch compares equal. version_old keeps the
        // stored value for the check below.
        if (AppBuildInfo.versionCode != version_old) {
            AppPreferences.getInstance().putInt("version_code", AppBuildInfo.versionCode);
        }

        // The progress guide runs on the very first launch and whenever the stored version was not
        // AppBuildInfo.versionCode. Otherwise progressAnimator stays null and finishProgress proceeds
        // at once.
        if (!AppPreferences.getInstance().getBoolean("has_show_progress_guide", false)
                || AppBuildInfo.versionCode != version_old) {

            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Marked as shown before the animation starts, so even a launch that leaves early does
            // not show the guide again until the version changes.
            AppPreferences.getInstance().putBoolean("has_show_progress_guide", true);
            startProgressAnimation();
        }

        AdManager.getInstance().init();

    }

    private void requestCoins() {
        HashMap<String, String> params = new HashMap<>();
        String url = String.format("%s/%s", "users", "coins");
        ApiClient.getInstance(this).request(url, 0, params, new ApiClient.Callback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Recorded on the worker thread when preloading begins.
            backgroundStartTime = System.currentTimeMillis();
            prepareInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The wait is MIN_SPLASH_MS minus the time already spent. For example, 300 ms spent
            // gives a 500 ms wait, none spent the whole 800 ms. Handler treats a zero or negative
            // delay as immediate.
            final long spent = System.currentTimeMillis() - startTime;
            if (startTime != -1) {
                handler.sendEmptyMessageDelayed(MSG_GO_MAIN, MIN_SPLASH_MS - spent);
            }
        }
    }

    @WorkerThread
    private void prepareInBackground() {
        // Marks the key the first time only. Later runs find it done and skip.
        if (!Once.beenDone("collect_flurry")) {
            Once.markDone("collect_flurry");
        }
        // onPostExecute, and so the move to MainActivity, waits until this call returns.
        LibAppPluginOps.waitForEngine();
    }

    @UiThread
    private void goToMain() {
        // Guards against a message or animation end that arrives after onDestroy.
        if (destroyed) {
            return;
        }
        releaseResources();

        MainActivity.start(this);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 0 ms and 500 ms fall within 800 ms, so the second one finishes the
        // activity. Presses at 0 ms and 1000 ms each show the toast and restart the interval.
        if (System.currentTimeMillis() - lastBackPressTime > DOUBLE_BACK_INTERVAL) {
            onFirstBackPress();

            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            onSecondBackPress();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @SuppressWarnings("unused")
    private void onSplashTick(long timeInBg) {

    }

    private void reportMemory() {
        final String memStr[] = CommonUtils.getMemorySizes(this);
        if (memStr != null && memStr.length == 2) {
            try {
                final JSONObject memParams = new JSONObject();
                memParams.put("all", memStr[0]);
                memParams.put("available", memStr[1]);
                ReportService.reportEvent("device_memory", memParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onForeground() {

    }

    private void onFirstBackPress() {

    }

    private void onSecondBackPress() {

    }

    private void onInactive() {

    }

    private void onBackground() {

    }

    private void releaseResources() {

    }

    private ProgressBar progressBar;
    private ValueAnimator progressAnimator;

    private List<String> getCloneAppPackages() {

        List<String> cloneAppPackageNames = new ArrayList<>();

        cloneAppPackageNames.add("com.lbe.parallel.intl");//Parallel Space - Dual Accounts, App Clone, Two Face
        cloneAppPackageNames.add("com.parallel.space.lite");//Parallel Space Lite-Clone App Double Account
        cloneAppPackageNames.add("com.excelliance.multiaccounts");//Multi Accounts
        cloneAppPackageNames.add("com.lbe.parallel.intl.arm64");//Dual Space - support arm64 devices
        cloneAppPackageNames.add("info.cloneapp.mochat.in.goast");//Clone App - Double Spaces, Hide Apps, App Locker

        return cloneAppPackageNames;
    }

    @SuppressWarnings("unused")
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keyframes set 7000 at a fifth of the run and 9200 at its end, and the DecelerateInterpolator
     * bends time before the keyframes apply. At 1.2 s of 12 s, the fraction 0.1 becomes 0.19,
     * which is 0.95 of the first segment, so the bar shows 6650. At 2.4 s the fraction becomes
     * 0.36, a fifth into the second segment, giving 7440.
     */
    private void startProgressAnimation() {
        progressAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofKeyframe("progress",
                        Keyframe.ofInt(0, 0),
                        Keyframe.ofInt(0.20f, 7000),
                        Keyframe.ofInt(1, 9200)
                )
        );
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Integer keyframes give an Integer animated value, so the cast unboxes it.
                int value = (int) valueAnimator.getAnimatedValue();
                updateProgressLabel(value);
                progressBar.setProgress(value);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set only when the guide runs its full 12 s. finishProgress removes this listener
                // before cancelling, so a cancel never sets it.
                progressDone = true;
            }
        });
        progressAnimator.setDuration(PROGRESS_DURATION);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    private ValueAnimator finishAnimator;
    private void finishProgress(final Runnable finishAction) {
        // With the guide finished, goToMain is called directly and finishAction is not run.
        if (progressDone) {
            goToMain();
            return;
        }

        // Either no guide was started on this launch or it was already replaced, so the action
        // runs at once without a closing animation.
        if (progressAnimator == null) {
            if (finishAction != null) {
                finishAction.run();
            } else {
                goToMain();
            }
            return;
        }

        int progress = progressBar.getProgress();

        // Listeners come off before cancel(), because cancel() fires onAnimationEnd, which would
        // otherwise set progressDone. The field is cleared so a later call takes the direct path.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        progressAnimator.removeAllUpdateListeners();
        progressAnimator = null;

        // Fills the bar in 100 ms from wherever the guide stopped, for example from 7440, to
        // 10000, then runs the action when that ends.
        finishAnimator = ValueAnimator.ofInt(progress, 10000);
        finishAnimator.setDuration(100);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                progressBar.setProgress(value);
            }
        });
        finishAnimator.setInterpolator(new DecelerateInterpolator());
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (finishAction != null) {
                    finishAction.run();
                } else {
                    goToMain();
                }
            }
        });

        finishAnimator.start();
    }

    private TextView progressText;
    private boolean progressDone = false;

    /**
     * Sets the label only when the range changes, so frames within one range leave the text alone.
     * Below 7000 shows the init text, 7000 to 8999 the create-box text, and above 9000 the waiting
     * text. Exactly 9000 matches none and keeps the current label.
     */
    private void updateProgressLabel(int progress) {
        String status = progressText.getText().toString();
        if (progress < 7000 && !TextUtils.equals(status, getString(R.string.progress_label_init))) {
            progressText.setText(R.string.progress_label_init);
        } else if (progress >= 7000 && progress < 9000 && !TextUtils.equals(status, getString(R.string.progress_label_create_box))) {
            progressText.setText(R.string.progress_label_create_box);
        } else if (progress > 9000 && !TextUtils.equals(status, getString(R.string.progress_label_Waiting))) {
            progressText.setText(R.string.progress_label_Waiting);
        }
    }
}
