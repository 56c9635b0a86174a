/*
 * Prompts the user to update, shows the stored release notes and sends the user to the app's
 * Google Play listing. After show, setForceUpdate picks the mode. Forced mode hides the close
 * control, blocks cancelling and resets the show counters. Optional mode allows closing,
 * increments the show count and stamps the show time. UpdateManager.showUpdateIfNeeded reads those
 * two values to limit how often the optional prompt appears.
 */
package com.robot.main.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.robot.main.R;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.ToastUtils;

public class UpdateInlandDialog extends Dialog implements View.OnClickListener {

    private TextView commitButton;
    private RelativeLayout closeLayout;
    private TextView contentText;
    private Context context;
    /**
     * Decides whether the commit and close controls dismiss the dialog.
     */
    private boolean forceUpdate = false;

    public UpdateInlandDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // The dialog starts out cancelable, and setForceUpdate overrides this.
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_inland);
        initViews();
    }

    private void initViews() {
        commitButton = findViewById(R.id.dialog_update_inland_commit);
        closeLayout = findViewById(R.id.dialog_update_inland_close);
        contentText = findViewById(R.id.dialog_update_inland_content);
        commitButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    /**
     * Callable only after show, because closeLayout and contentText are assigned in initViews,
     * which runs from onCreate.
     */
    public void setForceUpdate(boolean update) {
        forceUpdate = update;
        if (forceUpdate == true) {
            closeLayout.setVisibility(View.INVISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            //清除show count值
            AppPreferences.getInstance().putInt("update_has_show_count", 0);
            AppPreferences.getInstance().putLong("update_last_show_time", 0l);
        }else {
            closeLayout.setVisibility(View.VISIBLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            // Example: a stored count of 2 becomes 3. With show_count 5, optional prompts keep
            // appearing until the count reaches 5.
            int showCount = AppPreferences.getInstance().getInt("update_has_show_count", 0);
            showCount++;
            AppPreferences.getInstance().putInt("update_has_show_count",showCount);
            AppPreferences.getInstance().putLong("update_last_show_time",System.currentTimeMillis());
        }
        // When no content is stored, built-in release notes are shown instead.
        String contentString =  AppPreferences.getInstance().getString("cms_update_show_content","");
        if (TextUtils.isEmpty(contentString)) {
            contentText.setText("1.修复部分bug,增强稳定性.\n2.优化体验，增强流畅性");
        }else {
            contentText.setText(contentString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_update_inland_commit:
                // Without a network the dialog stays open and only shows a toast.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(context, "检测到网络问题，请保持网络连接");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Limits the intent to the Play Store app. If that app is absent, the
                    // ActivityNotFoundException below is caught and a toast is shown.
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse("market://details?id=com.garritix.robot"));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "请先在手机上安装GoogPlay");
                }
                // A forced update is not dismissed, as the close branch below keeps it too.
                if (!forceUpdate) {
                    this.dismiss();
                }
                break;
            case R.id.dialog_update_inland_close:
                // In forced mode the close control is already invisible, and a click on it does
                // nothing.
                if (forceUpdate) {

                } else {
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
