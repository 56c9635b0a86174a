/*
 * Builds and shows the app's modal dialogs: feedback, ban appeal, install guide, advert, update,
 * confirm/cancel notices, a warning and a recommendation prompt. Each method creates an
 * AlertDialog, shows it, inflates a layout, wires the button clicks and then replaces the window
 * content and sets the width. The install-guide and recommendation dialogs report through a
 * callback passed into the call. The rest report through the one shared listener stored by
 * setListener on the singleton, read at click time. Text inputs are capped by limitInputLength,
 * which TextWatchers call.
 */
package com.robot.main.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.robot.main.R;
import com.robot.ui.statistics.ReportService;

public class DialogUtils {

    /**
     * Created on the first getInstance call. The shared listener lives on this single instance, so
     * every caller of getInstance sees the same one.
     */
    private static DialogUtils instance;

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    private static final String TAG = "DialogUtils";

    /**
     * Shared callback for the dialogs that take no callback parameter. It is read when a button is
     * clicked, not when the dialog is built, so replacing it later redirects clicks from dialogs
     * already on screen.
     */
    private DialogCallback listener;

    /**
     * Four events a dialog can report; the shared field below is typed DialogCallback, and the
     * dialogs call methods of the same names on it.
     */
    public interface DialogListener {
        void onUpdate();

        void onConfirm();

        void onCancel();

        void onSubmit(String feedbackContent);
    }

    //意见反馈和提交反馈
    public void showFeedbackDialog(final Context context) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // AlertDialog installs its own layout when it is first shown. For that reason show() comes
        // before window.setContentView here, or the custom view would be replaced.
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.inland_dialog_feedback, null);
        TextView title = view.findViewById(R.id.dialog_feedback_titile);
        title.setText(context.getResources().getString(R.string.feedback_flow));
        final EditText editText = view.findViewById(R.id.dialog_feedback_edittext);
        editText.setHint(context.getResources().getString(R.string.declare_oneself));
        RelativeLayout close = view.findViewById(R.id.dialog_feedback_close);
        TextView commit = view.findViewById(R.id.dialog_feedback_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the input is neither checked nor submitted, and the button
                // just closes the dialog.
                if (listener != null) {
                    String input = editText.getText().toString();
                    // Empty input shows a toast and returns before dismiss, so the dialog stays
                    // open for another try.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.showToastRes(context, R.string
                                .feedback_content_not_null);
                        return;
                    }
                    listener.onSubmit(input);
                }
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change. Once the text passes 200 characters it is cut back to
                // its first 200. The setText inside limitInputLength fires this watcher again, but
                // the text is then exactly 200 long, so the check ends the recursion.
                if (editText.getText().length() > 200)
                    limitInputLength(context, editText, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 90% of the screen width from ViewUtils; for example, 1080 px gives 972 px.
        params.width = (int) (ViewUtils.getScreenWidth() * 0.9);
        dialog.getWindow().setAttributes(params);
        //操作设置可编辑，否则EditText接收不到
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void showInstallGuideDialog(Context context, String openName, Drawable
            openDrawable, Drawable iconDrawable, DialogCallback
            dialogActionCallback) {
        // The install-guide dialog reports only through the callback passed in here, never through
        // the shared listener.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_show_install_guide,
                null);
        TextView openApkName = layout.findViewById(R.id.open_apk_name);
        openApkName.setText(openName);
        ImageView openApkIcon = layout.findViewById(R.id.open_apk_icon);
        LogUtils.debug(TAG, "showInstallGuideDialog openDrawable == " + openDrawable);
        openApkIcon.setImageDrawable(openDrawable);
        ImageView loginApkIcon = layout.findViewById(R.id.login_apk_cion);
        loginApkIcon.setImageDrawable(iconDrawable);

        TextView addNow = layout.findViewById(R.id.add_now);
        // The add button reports onConfirm and then dismisses; the close button reports onCancel
        // and then dismisses.
        addNow.setOnClickListener((view -> onAddNowClick(dialogActionCallback, dialog, view)));

        RelativeLayout dialogClose = layout.findViewById(R.id.dialog_iv_close);
        dialogClose.setOnClickListener((view -> onInstallGuideCloseClick(dialogActionCallback,
                dialog, view)));
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setContentView(layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ViewUtils.getScreenWidth() * 0.9);
        dialog.getWindow().setAttributes(params);
        // Cancelling, for example with the back key, comes through here and reports onCancel. The
        // button handlers use dismiss, which does not fire a cancel listener, so each way of
        // closing reports once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogActionCallback.onCancel();
                dialog.cancel();
            }
        });
    }

    private static void onAddNowClick(DialogCallback dialogActionCallback,
                                      AlertDialog dialog, View view) {
        dialogActionCallback.onConfirm();
        dialog.dismiss();
    }

    private static void onInstallGuideCloseClick(DialogCallback dialogActionCallback,
                                         AlertDialog dialog, View view) {
        dialogActionCallback.onCancel();
        dialog.dismiss();
    }


    public void showAdvertDialog(Context context) {
        // The advert dialog uses neither callback. It logs a show event to ReportService each time
        // it is displayed.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_show_advert, null);
        TextView dialogSure = layout.findViewById(R.id.dialog_advert_sure);
        dialogSure.setOnClickListener((view) -> onAdvertSureClick(dialog, context, view));
        ImageView dialogClose = layout.findViewById(R.id.dialog_advert_close);
        dialogClose.setOnClickListener((view) -> onAdvertCloseClick(dialog, view));
        dialog.getWindow().setContentView(layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 80% of the screen width, narrower than the 90% used by the feedback and install-guide
        // dialogs.
        params.width = (int) (ViewUtils.getScreenWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        ReportService.reportEvent("advert_dialog_show");
    }

    private static void onAdvertCloseClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onAdvertSureClick(AlertDialog dialog, Context context, View view) {
        // The dialog is dismissed first, then the target is opened with ACTION_VIEW.
        // FLAG_ACTIVITY_NEW_TASK is set because the given context need not be an Activity. After
        // that, the click is logged and its time is stored in prefs.
        dialog.dismiss();
        final String path = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(path));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ReportService.reportEvent("advert_dialog_btn_click");
        //点击之后记录时间
        PrefsUtils.getInstance().putLong("advert_install_btn_click_time", System
                .currentTimeMillis());
    }

    public void showUpdateDialog(final Context context, final String string) {

        // The update prompt shows the caller's text as its body. Commit calls onUpdate on the
        // shared listener if one is set, and both buttons close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_inland, null);
        TextView title = view.findViewById(R.id.dialog_update_inland_titile);
        title.setText("下载更新");
        TextView content = view.findViewById(R.id.dialog_update_inland_content);
        content.setText(string);
        RelativeLayout close = view.findViewById(R.id.dialog_update_inland_close);
        TextView commit = view.findViewById(R.id.dialog_update_inland_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpdate();
                }
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Width is the screen width minus 100 px; for example, 1080 gives 980. The notice,
        // warning, one-button and ban dialogs use the same rule.
        params.width = ViewUtils.getScreenWidth() - 100;
        dialog.getWindow().setAttributes(params);
        // Clearing this flag lets the window take the soft keyboard, the same step the feedback
        // dialog explains.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    //check 对话框
    public Dialog showNotifyDialog(Context context, String content, String littleContent,
                                 String sureText) {

        // Two-button notice. An empty littleContent hides the secondary line, and an empty
        // sureText keeps the layout's default confirm label. Confirm only notifies the shared
        // listener and leaves the dialog open, so the caller closes it through the returned
        // Dialog. Cancel notifies and then dismisses.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notify, null);
        TextView dialogContent = view.findViewById(R.id.dialog_notify_content);
        dialogContent.setText(content);
        TextView dialogLittleCotent = view.findViewById(R.id
                .dialog_notify_little_content);
        if (!TextUtils.isEmpty(littleContent)) {
            dialogLittleCotent.setText(littleContent);
        } else {
            dialogLittleCotent.setVisibility(View.GONE);
        }
        TextView sure = view.findViewById(R.id.dialog_notify_sure);
        if (!TextUtils.isEmpty(sureText)) {
            sure.setText(sureText);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        TextView cancle = view.findViewById(R.id.dialog_notify_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width = ViewUtils.getScreenWidth() - 100;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    //check 对话框 改变取消按钮颜色
    public Dialog showNotifyDialogWithColor(Context context, String content, String littleContent,
                                 String sureText, int textColor) {

        // Same flow as showNotifyDialog; the one change is the colour of the cancel text.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notify, null);
        TextView dialogContent = view.findViewById(R.id.dialog_notify_content);
        dialogContent.setText(content);
        TextView dialogLittleCotent = view.findViewById(R.id
                .dialog_notify_little_content);
        if (!TextUtils.isEmpty(littleContent)) {
            dialogLittleCotent.setText(littleContent);
        } else {
            dialogLittleCotent.setVisibility(View.GONE);
        }
        TextView sure = view.findViewById(R.id.dialog_notify_sure);
        if (!TextUtils.isEmpty(sureText)) {
            sure.setText(sureText);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        TextView cancle = view.findViewById(R.id.dialog_notify_cancle);
        // A textColor of 0 means "keep the layout's colour". Because 0 is also fully transparent
        // black, that colour cannot be chosen here.
        if (textColor != 0) {
            cancle.setTextColor(textColor);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width = ViewUtils.getScreenWidth() - 100;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    //提示弹窗 只有确定没有取消 dialog不关闭
    public Dialog showWarningDialog(Context context, String warningStr) {

        // Single-button warning with a fixed title and button label, built on the titled notice
        // layout. Its secondary line carries the message.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notify_title, null);
        TextView dialogContent = view.findViewById(R.id.dialog_notify_content);
        dialogContent.setText("温馨提示");
        TextView dialogLittleCotent = view.findViewById(R.id
                .dialog_notify_little_content);
        dialogLittleCotent.setText(warningStr);
        // 14 scaled pixels, since setTextSize(float) uses sp.
        dialogLittleCotent.setTextSize(14);

        TextView textView = view.findViewById(R.id.dialog_notify_sure);
        textView.setText("知道了");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only reports onConfirm and does not dismiss. With the cancel button
                // hidden and cancelling disabled below, the dialog stays up until the caller
                // dismisses the returned Dialog.
                listener.onConfirm();
            }
        });
        TextView cancel = view.findViewById(R.id.dialog_notify_cancle);
        cancel.setVisibility(View.GONE);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width = ViewUtils.getScreenWidth() - 100;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The back key and outside touches both do nothing, so the caller's handling is the only
        // way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }


    //check 对话框 只有一个确定
    public void showOneButtonNotifyDialog(Context context, String littleContent) {

        // One-button notice. The button calls onConfirm if a listener is set and then always
        // dismisses. Nothing is returned, so callers cannot close it themselves.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_onebutton_notify, null);
        TextView dialogLittleContent = view.findViewById(R.id
                .dialog_onebutton_notify_content);
        dialogLittleContent.setText(littleContent);
        TextView know = view.findViewById(R.id.dialog_notify_know);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width = ViewUtils.getScreenWidth() - 100;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    //封禁反馈
    public void showBannedFeedbackDialog(final Context context) {

        // Ban appeal with a description field and a contact field, each capped separately below.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.inland_feedback_banned_dialog,
                null);
        final EditText editText = view.findViewById(R.id.dialog_feedback_banned_edittext);
        final EditText numberEdit = view.findViewById(R.id
                .dialog_feedback_banned_edittext_number);
        RelativeLayout close = view.findViewById(R.id.dialog_feedback_banned_close);
        TextView commit = view.findViewById(R.id.dialog_feedback_banned_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, nothing is checked and commit only closes the dialog.
                if (listener != null) {
                    String input = editText.getText().toString();
                    String numberStr = numberEdit.getText().toString();
                    // The description is checked before the contact, so when both are empty only
                    // the first toast appears. Either failure returns before dismiss, leaving the
                    // dialog open.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.showToast(context, "请填写账号封禁具体情况说明");
                        return;
                    }
                    if (TextUtils.isEmpty(numberStr)) {
                        ToastUtils.showToast(context, "请填写邮箱/qq号/手机号，方便联系");
                        return;
                    }
                    // Both values are sent as one string, joined by a newline and a contact label.
                    // For example, description "abc" and contact "123" give "abc", a line break,
                    // the label, then "123".
                    listener.onSubmit(input + "\n联系方式" + numberStr);
                }
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getText().length() > 200)
                    limitInputLength(context, editText, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The contact field is capped at 50 characters by the same mechanism as the
                // 200-character description.
                if (numberEdit.getText().length() > 50) {
                    limitInputLength(context, numberEdit, 50);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width = ViewUtils.getScreenWidth() - 100;
        dialog.getWindow().setAttributes(params);
        //操作设置可编辑，否则EditText接收不到
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void showCommendDialog(Context context, String titleStr, String contentStr,
                                  String sureStr, DialogCallback dialogActionCallback) {
        // Recommendation prompt. Title, body and confirm label all come from the caller. Confirm
        // calls onConfirm on the passed callback and then dismisses. Cancel only dismisses,
        // without notifying anyone.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The background is made transparent before show(), as in the install-guide dialog, so the
        // layout's own shape is what appears.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        View view =
                LayoutInflater.from(context).inflate(R.layout.dialog_show_commend, null);
        TextView title = view.findViewById(R.id.commend_dialog_title);
        title.setText(titleStr);
        TextView content = view.findViewById(R.id.commend_dialog_content);
        content.setText(contentStr);
        TextView sureBtn = view.findViewById(R.id.commend_dialog_sure);
        sureBtn.setText(sureStr);
        sureBtn.setOnClickListener(v -> onCommendSureClick(dialogActionCallback, dialog,
                v));

        TextView cancel = view.findViewById(R.id.commend_dialog_cancle);
        cancel.setOnClickListener(v -> onCommendCancelClick(dialog, v));
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ViewUtils.getScreenWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    private static void onCommendSureClick(DialogCallback dialogActionCallback,
                                           AlertDialog dialog, View view) {
        dialogActionCallback.onConfirm();
        dialog.dismiss();
    }

    private static void onCommendCancelClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Replaces the shared listener used by every dialog without a callback parameter, including
     * dialogs already open.
     */
    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    //输入字数限制
    public void limitInputLength(Context context, EditText editText, int limit) {
        // Cuts the text to its first limit characters and keeps the cursor where it was, unless
        // that is now past the end, in which case it moves to the end. For example, with 203
        // characters and the cursor at 203, limit 200 leaves 200 characters and the cursor at 200;
        // a cursor at 50 would stay at 50.
        Editable editable = editText.getText();
        int len = editable.length();
        if (len > 20) {
            ToastUtils.showToast(context, "最大输入字数" + limit);
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            //截取新字符串
            String newStr = str.substring(0, limit);
            editText.setText(newStr);
            // setText replaces the content object, so the Editable is fetched again before the
            // cursor is moved; the old reference no longer backs the view.
            editable = editText.getText();
            //新字符串的长度
            int newLen = editable.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
        }
    }
}
