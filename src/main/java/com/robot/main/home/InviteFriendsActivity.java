/*
 * Builds the invite page from the user's own code and the reward levels. Cached copies in the
 * "global_config" preferences are drawn first, then the presenter fetches fresh ones and calls
 * back into onInviteCode and onLevelsLoaded. A CommonNetworkView overlay covers the reward area
 * while levels are missing; its retry reloads both code and levels, and showNetworkError switches
 * it to the no-data state. On the first visit ever a hand guide shows for five seconds. The copy
 * and share buttons use invitedCode, which is kept in step with the boxes on screen.
 */
package com.robot.main.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.robot.main.BaseApplication;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.models.InviteLevels;
import com.robot.main.util.LogUtils;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.ScreenAdapter;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.StatusBarUtil;
import com.robot.main.util.ToastUtils;
import com.robot.main.util.ViewUtils;
import com.robot.main.widgets.CommonNetworkView;
import com.robot.main.widgets.ShowHandGuideView;
import com.robot.main.widgets.SwitchTextView;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import jonathanfinerty.once.Once;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the user's own invite code as one box per character, the reward levels, and copy and share
 * actions. The activity is the contract's View and keeps the Presenter it is given in
 * "presenter".
 */
public class InviteFriendsActivity extends BaseActivity<InviteContract.Presenter> implements View.OnClickListener, InviteContract.View {

    private GridLayout codeContainer;
    private RelativeLayout backLayout;
    private TextView inviteButton;
    /**
     * The code currently shown; the copy button puts this value on the clipboard. It stays null
     * until a code is found in the cache or arrives from the presenter.
     */
    private String invitedCode;
    private LinearLayout awardContainer;
    private SwitchTextView switchText;
    /**
     * Set only through render. loadInviteData and the retry listener rely on it being set before
     * they run.
     */
    private InviteContract.Presenter presenter;
    private TextView copyCodeText;
    private String TAG = "InviteFriendsActivity";
    private ShowHandGuideView handGuideView;
    private Handler handler;
    private RelativeLayout.LayoutParams contentParams;
    private WindowManager windowManager;
    private CommonNetworkView networkView;
    private TimerTask hideGuideRunnableTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.adaptActivity(this);
        setContentView(R.layout.activity_invite_friends);
        StatusBarUtil.setStatusBarColor(this, false, R.color.color_ff4c38);
        // Must be created before initViews, which may post hideGuideTask on it.
        handler = new Handler();
        initViews();
        // The presenter registers itself through render; attach fetches the code and the levels, so
        // cached ones are refreshed from the server.
        new InvitePresenterImpl(this);
        // Created before loadInviteData, because both the cache path, through onLevelsLoaded, and
        // the overlay path use it.
        networkView = new CommonNetworkView(this);
        loadInviteData();
        // Offline, no request is made; the overlay added by loadInviteData stays until a retry.
        if (NetworkUtils.isNetworkConnected()) {
            presenter.attach();
        }
        ReportService.reportEvent("show_invite_friend_page");
        networkView.setOnRetryListener(new CommonNetworkView.RetryListener() {
            @Override
            public void onRetry() {
                // Shows the loading state first; the presenter's answer then either hides the view
                // through onLevelsLoaded or switches it with showNetworkError.
                networkView.show(CommonNetworkView.LOADDING);
                presenter.reloadInviteLevels();
                presenter.reloadInviteCode();
            }
        });
    }

    /**
     * 加载邀请码数据
     */
    private void loadInviteData() {
        // Cached data in "global_config" is shown first; onCreate then fetches both from the server.
        SharedPreferences sharedPreferences = getSharedPreferences("global_config", MODE_PRIVATE);
        //1、先获取sharedpreference中的邀请码
        String inviteCode = sharedPreferences.getString("invite_code", "");
        if (!TextUtils.isEmpty(inviteCode)) {
            showInviteCode(inviteCode.toCharArray());
        }
        //2、获取邀请等级数据
        String result = sharedPreferences.getString("sp_result_level", "");
        if (!TextUtils.isEmpty(result)) {
            LogUtils.debug(TAG, "resule is ==" + result);
            JSONObject jo = JSONObject.parseObject(result);
            String data = jo.getString("data");
            LogUtils.debug(TAG, "data is == " + data);
            InviteLevels levels = new InviteLevels();
            try {
                org.json.JSONObject ob = new org.json.JSONObject(data);
                // The JSON keys map to other model names: "level" to name, "minCount" to reward
                // and "maxCoins" to description. The level views read them under those model
                // names.
                levels.setCurrent(ob.getString("current"));
                List<InviteLevels.InviteLevel> inviteLevelList = new ArrayList<>();
                JSONArray array = ob.getJSONArray("levels");
                for (int i = 0; i < array.length(); i++) {
                    InviteLevels.InviteLevel level = new InviteLevels.InviteLevel();
                    org.json.JSONObject inviteOb = array.getJSONObject(i);
                    level.setName(inviteOb.getString("level"));
                    level.setReward(inviteOb.getString("minCount"));
                    level.setDescription(inviteOb.getString("maxCoins"));
                    inviteLevelList.add(level);
                }
                levels.setLevels(inviteLevelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cached levels are drawn at once; onLevelsLoaded also hides the overlay.
            onLevelsLoaded(levels);
        } else {
            // Without cached levels, the network view is overlaid 50dp below the top. Online, with
            // a presenter, it shows state 0 while the levels load. Offline, it is added
            // without a show call. Online without a presenter, nothing is added.
            if (NetworkUtils.isNetworkConnected()) {
                if (null != presenter) {
                    networkView.setBackground(getResources().getDrawable(R.drawable.shape_bg_invite_friends));
                    networkView.show(CommonNetworkView.LOADDING);
                    RelativeLayout.LayoutParams mRlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mRlLayoutParams.setMargins(0, ViewUtils.dpToPx(50), 0, 0);
                    addContentView(networkView, mRlLayoutParams);
                }
            } else {
                networkView.setBackground(getResources().getDrawable(R.drawable.shape_bg_invite_friends));
                RelativeLayout.LayoutParams mRlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mRlLayoutParams.setMargins(0, ViewUtils.dpToPx(50), 0, 0);
                addContentView(networkView, mRlLayoutParams);
            }
        }
    }

    private void initViews() {
        codeContainer = findViewById(R.id.invite_content_code);
        backLayout = findViewById(R.id.input_code_back);
        inviteButton = findViewById(R.id.invite_friend_tv_invite);
        switchText = findViewById(R.id.invite_switch_tv);
        copyCodeText = findViewById(R.id.invite_friend_copycode);
        awardContainer = findViewById(R.id.invite_friend_award_content);
        handGuideView = findViewById(R.id.show_hand_guide_view);
        // Marked done before showing, so the guide appears once per install even if the page
        // closes within the five seconds.
        if (!Once.beenDone("first_show_invite_page")) {
            Once.markDone("first_show_invite_page");
            handGuideView.setVisibility(View.VISIBLE);
            // Hidden after 5000 ms by hideGuideTask unless the share button hides it first.
            // onDestroy removes the pending task.
            handler.postDelayed(hideGuideTask, 5 * 1000);
        }
        backLayout.setOnClickListener(this);
        copyCodeText.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        // Started here and stopped by cancelTask in onDestroy.
        switchText.startInviteFriendSwitch();
    }

    /**
     * Each character gets a 24x36dp box with a 10dp right margin, in place of the boxes drawn before.
     */
    private void showInviteCode(char[] chars) {
        codeContainer.removeAllViews();
        for (int i = 0; i < chars.length; i++) {
            TextView textView = new TextView(this);
            textView.setWidth(ViewUtils.dpToPx(24));
            textView.setHeight(ViewUtils.dpToPx(36));
            textView.setBackgroundColor(getResources().getColor(R.color.color_d8d8d8));
            textView.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            textView.setTextSize(20.0f);
            textView.setText(String.valueOf(chars[i]));
            textView.setGravity(Gravity.CENTER);
            // LinearLayout params are wrapped in GridLayout params so that the right margin
            // applies inside the GridLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            GridLayout.LayoutParams gridp = new GridLayout.LayoutParams(lp);
            gridp.rightMargin = ViewUtils.dpToPx(10);
            textView.setLayoutParams(gridp);
            codeContainer.addView(textView);
        }
        // Rebuilt from the same characters, so the copied text always matches the boxes.
        invitedCode = new String(chars);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_code_back: {
                onBackPressed();
            }
            break;
            case R.id.invite_friend_copycode: {
                //复制邀请码到剪切板
                ClipboardManager cmb = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies null when no code has been loaded yet.
                cmb.setText(invitedCode);
                ToastUtils.showToast(this, "邀请码已复制成功");
                ReportService.reportEvent("click_invite_code_copy");
            }
            break;
            case R.id.invite_friend_tv_invite: {
                //执行分享操作;
                ShareUtils.shareInvite(this);
                if (null != handGuideView) {
                    handGuideView.setVisibility(View.GONE);
                }
                ReportService.reportEvent("invite_friend_btn_click");
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onInviteCode(String code) {
        // An empty server code is ignored, so a cached code already shown stays on screen.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        invitedCode = code;
        showInviteCode(code.toCharArray());
    }

    @Override
    public void onShareClick() {

    }

    @Override
    public void onLevelsLoaded(InviteLevels data) {
        // A null result leaves the overlay and the award area as they are. Any non-null result
        // hides the overlay, even one that draws no levels.
        if (null != data) {
            networkView.setVisibility(View.GONE);
            awardContainer.removeAllViews();
            String current = data.getCurrent();
            LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            levelLayoutParams.setMargins(ViewUtils.dpToPx(19), 0, 0, 0);
            // Maps "L1", "L2" and "L3" to 1, 2 and 3; any other value gives 0. In that case the
            // award area is only cleared and no level views are added, but the value is still
            // saved.
            int currentLevelFlag = (current.equals("L1")) ? 1 : (current.equals("L2") ? 2 : (current.equals("L3") ? 3 : 0));
            if (currentLevelFlag != 0) {
                for (int i = 0, len = data.getLevels().size(); i < len; i++) {
                    View levelView;
                    // Levels up to the current one use the reached layout, the rest the locked
                    // one. For example, with current "L2" and three levels, indices 0 and 1 are
                    // reached and index 2 is locked.
                    if (i + 1 <= currentLevelFlag) {
                        levelView = createCurrentLevelView(data.getLevels().get(i), current);
                    } else {
                        levelView = createLockedLevelView(data.getLevels().get(i), current);
                    }
                    // The first view keeps its inflated params. Every later view gets the same
                    // shared params object with a 19dp left margin, which spaces the levels apart.
                    if (i == 0) {
                        awardContainer.addView(levelView);
                    } else {
                        levelView.setLayoutParams(levelLayoutParams);
                        awardContainer.addView(levelView);
                    }
                }
            }
            // Written with commit, so the value is stored before this method returns.
            getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().putString("current_level", current).commit();
        }
    }

    /**
     * 当前等级视图
     */
    private View createCurrentLevelView(InviteLevels.InviteLevel data, String current) {
        View currentLevelView = LayoutInflater.from(this).inflate(R.layout.invite_current_layout_item, null);
        String level = data.getName();
        TextView statueText = currentLevelView.findViewById(R.id.current_text_statue);
        // Among the reached levels, only the one equal to current shows the status label.
        if (current.equals(level)) {
            statueText.setVisibility(View.VISIBLE);
        } else {
            statueText.setVisibility(View.GONE);
        }
        TextView friendCount = currentLevelView.findViewById(R.id.invite_friend_count);
        // Only the names "L1" to "L3" set a friend-count text; any other name keeps the layout's
        // default.
        if ("L1".equals(level)) {
            friendCount.setText("未邀请好友");
        } else if ("L2".equals(level)) {
            friendCount.setText("已邀请1位好友");
        } else if ("L3".equals(level)) {
            friendCount.setText("已邀请2位好友");
        }
        TextView coinText = currentLevelView.findViewById(R.id.invite_award_one);
        // Description holds the server's "maxCoins" value.
        coinText.setText(data.getDescription());
        return currentLevelView;
    }

    /**
     * 等级锁定视图
     */
    private View createLockedLevelView(InviteLevels.InviteLevel data, String current) {
        View levelView = LayoutInflater.from(this).inflate(R.layout.invite_unlock_statue_itemt, null);
        TextView countText = levelView.findViewById(R.id.invite_friend_count_second);
        String reward = data.getReward();
        String level = data.getName();
        String coinCount = data.getDescription();
        // Reward holds the server's "minCount" value, so a level whose minCount is "2" shows that
        // number inside the invite text.
        countText.setText("邀请" + reward + "位");
        TextView noticeText = levelView.findViewById(R.id.invite_friend_two_tv_notice);
        // Only "L2" and "L3" set a notice; for other names the layout's text stays.
        if (level.equals("L2")) {
            noticeText.setText("邀请第1位");
        } else if (level.equals("L3")) {
            noticeText.setText("邀请第2位");
        }
        TextView coinText = levelView.findViewById(R.id.invit_award_second);
        coinText.setText(coinCount);
        return levelView;
    }

    @Override
    public void showNetworkError() {
        networkView.show(CommonNetworkView.NO_DATA);
    }

    /**
     * Built by the field initializer, so it exists before onCreate calls initViews and posts it.
     */
    Runnable hideGuideTask = new Runnable() {
        @Override
        public void run() {
            handGuideView.setVisibility(View.GONE);
        }
    };

    @Override
    public void render(InviteContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Removing the callback stops the 5 s hide task from running after destroy. cancelTask pairs with
     * startInviteFriendSwitch in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(hideGuideTask);
        }
        if (switchText != null) {
            switchText.cancelTask();
        }
    }

    @Override
    public void onRetry() {

    }
}
