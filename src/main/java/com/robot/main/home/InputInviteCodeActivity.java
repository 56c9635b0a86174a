/*
 * Lets the user type or receive an invite code and checks it with the server. start can pass a
 * code in the intent extra, which onCreate uses to pre-fill the field. A tap on accept checks the
 * length locally and only then calls verifyInviteCode. Its callback shows a toast for each known
 * result code and, on success, closes the page and reports an invite event. The underlined
 * feedback link opens a dialog whose submitted text is sent with the user's token. Events are
 * reported when the page is shown, on each accept tap and on a successful check.
 */
package com.robot.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.util.ApiClient;
import com.robot.main.util.DialogCallback;
import com.robot.main.util.DialogUtils;
import com.robot.main.util.FeedbackHelper;
import com.robot.main.util.LogUtils;
import com.robot.main.util.ScreenAdapter;
import com.robot.main.util.StatusBarUtil;
import com.robot.main.util.ToastUtils;
import com.robot.ui.statistics.ReportService;

import java.util.HashMap;

import org.json.JSONException;

public class InputInviteCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key shared by start, which writes it, and onCreate, which reads it back.
     */
    static String inviteCodeExtra = "invite_code";
    private RelativeLayout backLayout;
    private EditText codeInput;
    private TextView acceptText;
    private TextView queryText;
    private TextView feedbackText;

    /**
     * The code may be null or empty; onCreate then leaves the field blank.
     */
    public static void start(Context context, String inviteCode) {
        Intent intent = new Intent(context, InputInviteCodeActivity.class);
        intent.putExtra(inviteCodeExtra, inviteCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.adaptActivity(this);
        setContentView(R.layout.activity_input_invite_code);
        StatusBarUtil.setStatusBarColor(this, true, R.color.color_white);
        queryText = findViewById(R.id.input_code_query);
        feedbackText = findViewById(R.id.input_code_feedback);
        backLayout = findViewById(R.id.input_code_back);
        acceptText = findViewById(R.id.input_code_tv_accept);
        codeInput = findViewById(R.id.input_et_code);


        // Only a non-empty extra replaces the field's text, so opening the page without a code
        // keeps the layout's default.
        String invite_code = getIntent().getStringExtra(inviteCodeExtra);
        if (!TextUtils.isEmpty(invite_code))
            codeInput.setText(invite_code);
        backLayout.setOnClickListener(this);
        acceptText.setOnClickListener(this);

        queryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        feedbackText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils dialogUtils = DialogUtils.getInstance();
                dialogUtils.showFeedbackDialog(InputInviteCodeActivity.this);
                // Without a listener the dialog's commit only closes it and the text is lost.
                dialogUtils.setListener(new DialogCallback() {
                    @Override
                    public void onSubmit(String content) {
                        FeedbackHelper.sendFeedbackWithToken(InputInviteCodeActivity.this, "我要吐槽", content);
                        ToastUtils.showToast(InputInviteCodeActivity.this, "提交成功，感谢您的反馈");
                    }
                });
            }
        });
        ReportService.reportEvent("show_input_invite_code_page");
    }

    /**
     * Sends the code as the "vcode" parameter. On success the response's "code" field picks the
     * outcome: "1000" accepts, while "1101", "1100" and "1200" each show their own retry or
     * already-invited toast. Any other code shows nothing and leaves the page open.
     */
    private void verifyInviteCode(final String vcodeStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vcode", vcodeStr);
        ApiClient.getInstance(this).request("/users", 2, params, new ApiClient.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.debug("onReqSuccess", "result is " + result);
                String code = JSONObject.parseObject(result).getString("code");
                if (code.equals("1000")) {
                    ReportService.reportEvent("check_invite_code_sucess");
                    // The toast is shown after finish, with this activity still as its context.
                    finish();
                    ToastUtils.showToast(InputInviteCodeActivity.this, "验证成功");
                } else if (code.equals("1101")) {
                    ToastUtils.showToast(InputInviteCodeActivity.this, "不能邀请自己，请重新输入邀请码");
                }else if (code.equals("1100")) {
                    ToastUtils.showToast(InputInviteCodeActivity.this, "邀请码无效，请重新输入邀请码");
                }else if (code.equals("1200")){
                    ToastUtils.showToast(InputInviteCodeActivity.this,"用户已被邀请");
                }
                // On success the inviter is this user's own code from "global_config". The
                // "invite_friend_action_sucess" event is sent only when that code is non-empty, so
                // a user with no cached code produces no event even though the check passed.
                if(code.equals("1000")){
                    try {
                        String inviteCode = getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("invite_code", "");
                        org.json.JSONObject jsonObject1 = new org.json.JSONObject();
                        jsonObject1.put("inviter",inviteCode);
                        if (!TextUtils.isEmpty(inviteCode))
                        {
                            jsonObject1.put("invitee", vcodeStr);
                            ReportService.reportEvent("invite_friend_action_sucess", jsonObject1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String err) {
                // The error text from ApiClient is shown as is.
                Toast.makeText(InputInviteCodeActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_code_back: {
                onBackPressed();
            }
            break;
            // Empty input is checked before length, so a blank field gets the empty-code toast.
            // For example "AB12" has length 4 and gets the wrong-code toast with no request. Only
            // exactly six characters reach verifyInviteCode.
            case R.id.input_code_tv_accept: {
                String codeInputStr = codeInput.getText().toString();
                if (TextUtils.isEmpty(codeInputStr)) {
                    ToastUtils.showToast(this, "邀请码不能为空");
                } else if (codeInputStr.length() != 6) {
                    ToastUtils.showToast(this, "邀请码错误，请填写正确的邀请码");
                } else {
                    verifyInviteCode(codeInputStr);
                }
                // Reported on every accept tap, including taps rejected by the local checks.
                ReportService.reportEvent("click_btn_invite");
            }
            break;

            default:
                break;
        }
    }
}
