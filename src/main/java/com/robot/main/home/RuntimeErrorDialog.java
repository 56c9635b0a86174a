/*
 * Shows the runtime error layout in a transparent-style dialog whose cancel and feedback buttons
 * both just dismiss it. If either button is missing from the layout, the exception is swallowed
 * and the dialog still shows.
 */
package com.robot.main.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.robot.main.R;

public class RuntimeErrorDialog extends Dialog {
    public RuntimeErrorDialog(@NonNull Context context, String msg) {
        super(context, com.robot.main.R.style.TransparentDialog);
        setContentView(R.layout.dialog_runtime_error);

        try {
            findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
            findViewById(R.id.btn_feedback).setOnClickListener(this::onFeedbackClick);
        } catch (Exception e) {

        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onFeedbackClick(View view) {
        dismiss();
    }
}
