/*
 * A transparent dialog with a spinning gear and a "done of total" line, shown while a batch of
 * apps installs. Callers set the total with setInstalledCount and step it with advanceProgress.
 * Each time it is shown, the listener starts the gear, stamps the start time and zeroes the
 * back-press count. show also gives AdManager the native ad container. On dismiss, the dialog
 * stops the gear, reports elapsed time, the installed count and back presses, and only then resets
 * the counters.
 */
package com.robot.main.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.robot.main.R;
import com.robot.main.ads.AdManager;
import com.robot.main.util.AdReporter;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.TraceHelper;
import com.robot.ui.statistics.ReportService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallLoadingDialog extends Dialog {
    private final TextView progressText;
    private TextView waitTimeText;

    /**
     * Total apps in the current batch; it is the denominator of the progress text.
     */
    private int installedCount;
    /**
     * Number of apps done so far. advanceProgress raises it, with no cap at installedCount.
     */
    private int progressCount;
    private Resources resources;
    private ImageView gearImage;
    private long startTime;
    private int backClickCount;

    public InstallLoadingDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_install_loading);
        gearImage = findViewById(R.id.loading_gear);
        progressText = findViewById(R.id.dialog_install_progress);
        waitTimeText = findViewById(R.id.tv_waittime_guide);
        // Both listeners reach this dialog only through weak references.
        setOnShowListener(new ShowListener(this));
        setOnDismissListener(new DismissListener(this));
        resources = context.getResources();
    }

    private void startGearAnimation() {
        // One full turn about the view's centre every 2000 ms, at constant speed. A repeat count
        // of -1 means it runs until clearAnimation is called.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        gearImage.startAnimation(rotateAnimation);
    }

    /**
     * Starting a batch also zeroes progress. For example, setInstalledCount(3) shows 0 of 3, and
     * three advanceProgress calls then show 1, 2 and 3 of 3.
     */
    void setInstalledCount(int installedCount) {
        this.installedCount = installedCount;
        this.progressCount = 0;
        updateProgressText(progressCount, this.installedCount);
    }

    @Override
    public void show() {
        super.show();
        // The ad container is handed over on every show, tagged with the install-dialog position.
        AdManager.getInstance().setSecondaryContainer((ViewGroup) findViewById(R.id.native_content), AdReporter.positionInstallDialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        gearImage.clearAnimation();
        reportInstallStats();
        resetProgress();
    }

    private void reportInstallStats() {
        try {
            JSONObject object = new JSONObject();
            // Milliseconds since the show listener set startTime. If no show callback ran,
            // startTime is still 0 and this is the raw current time.
            object.put("install_time", System.currentTimeMillis() - startTime);
            object.put("installapp_num", installedCount);
            object.put("back_click", backClickCount);
            ReportService.reportEvent("install_loading_page", object);
            TraceHelper.traceEvent("install_loading_page");
            // A second event with the same payload is sent only when ShareUtils.isSameDayAsLast
            // returns true.
            if (ShareUtils.isSameDayAsLast()) {
                ReportService.reportEvent("install_loading_page_show_new", object);
                TraceHelper.traceEvent("install_loading_page_show_new");
            }
            CommonUtils.saveFeedback(false, "inlp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Counted before super so the press that cancels the dialog is included in the stats sent
        // on dismiss.
        backClickCount++;
        super.onBackPressed();
    }

    public void advanceProgress() {
        // Pre-increment, so the text shows the new count.
        updateProgressText(++progressCount, installedCount);
    }

    public void showWaitTip() {
        waitTimeText.setVisibility(View.VISIBLE);
    }

    private void resetProgress() {
        installedCount = 0;
        progressCount = 0;
        updateProgressText(progressCount, installedCount);
    }

    private void updateProgressText(int count, int total) {
        progressText.setText(resources.getString(R.string.install_loading, count, total));
    }

    /**
     * Clears the gear on every dismissal, including cancels that go through this listener. It does
     * nothing once the dialog has been collected.
     */
    private static class DismissListener implements OnDismissListener {
        private final WeakReference<InstallLoadingDialog> dialogRef;

        public DismissListener(InstallLoadingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            InstallLoadingDialog installLoadingDialog = dialogRef.get();
            if (installLoadingDialog != null) {
                installLoadingDialog.gearImage.clearAnimation();
            }
        }
    }

    private static class ShowListener implements OnShowListener {
        private final WeakReference<InstallLoadingDialog> dialogRef;

        public ShowListener(InstallLoadingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            InstallLoadingDialog installLoadingDialog = dialogRef.get();
            // Acts only if the dialog is still showing. That way each showing gets its own start
            // time and back-press count.
            if (installLoadingDialog != null && installLoadingDialog.isShowing()) {
                installLoadingDialog.startGearAnimation();
                installLoadingDialog.startTime = System.currentTimeMillis();
                installLoadingDialog.backClickCount = 0;
            }
        }
    }
}
