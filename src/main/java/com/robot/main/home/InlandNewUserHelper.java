/*
 * Builds a new-user guide screen of five step cards from parallel arrays. Each card gets a
 * numbered image and a summary line, and its grid gets one cell per entry in the matching
 * groupIcons row, with a title, a hint and an image. The arrays are indexed together, so each
 * stepTitles and stepHints row must be at least as long as its groupIcons row, and each outer
 * array needs at least as many rows as stepIcons.
 */
package com.robot.main.home;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.util.ScreenAdapter;
import com.robot.main.util.StatusBarUtil;

public class InlandNewUserHelper extends BaseActivity {

    private LinearLayout stepContainer;

    /**
     * Step number images; their count sets how many cards are shown.
     */
    int[] stepIcons = {R.drawable.image_helper_text01, R.drawable.image_helper_text02, R.drawable.image_helper_text03, R.drawable.image_helper_text04, R.drawable.image_helper_text05};
    /**
     * Rows hold 2, 2, 2, 3 and 3 images, and each row's length sets the number of grid cells for
     * that step.
     */
    int[][] groupIcons = {{R.drawable.image_group_one_1, R.drawable.image_group_one_2},
            {R.drawable.image_group_two_1, R.drawable.image_group_two_2},
            {R.drawable.image_group_three_1, R.drawable.image_group_three_2},
            {R.drawable.image_group_four_1, R.drawable.image_group_four_2, R.drawable.image_group_four_3},
            {R.drawable.image_group_five_1, R.drawable.image_group_five_2, R.drawable.image_group_five_3}};
    String[][] stepTitles = {{"点击趣头条", "安装趣头条"}, {"点击底部按钮", "手机号登录"}, {"自动赚金币", "邀请好友安装，赚更多"}, {"点击我要提现", "进入趣头条，申请提现", "提现成功，微信到账"}, {"点击底部按钮", "微信克隆安装", "登录微信，完成微信绑定"}};
    /**
     * Empty strings leave the small hint text blank in that cell.
     */
    String[][] stepHints = {{"", "安装在产品内才能执行自动赚钱功能"}, {"", ""}, {"", ""}, {"", "", ""}, {"", "", "微信被双开，需要重新登录微信提示账号在另一台设备登录属于正常现象"}};
    String[] stepSummaries = {"点击首页趣头条图标，安装趣头条", "使用手机号注册、登录趣头条", "进入自动赚钱模式、邀请好友赚更多", "发起提现，趣头条审核后微信到账", "若没有绑定，需绑定微信后，即可正常提现"};

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ScreenAdapter.adaptActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_helper);
        StatusBarUtil.setStatusBarDrawable(this, false, R.drawable.shape_app_list_title);
        stepContainer = findViewById(R.id.new_hepler_content);

        RelativeLayout backLayout = findViewById(R.id.new_helper_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addStepViews();
    }


    /**
     * For step i, inflates a card and, for each j in groupIcons[i], a cell showing
     * stepTitles[i][j], stepHints[i][j] and groupIcons[i][j]. With a null root the attach flag has
     * no effect and each layout's root attributes are not applied, so addView gives the views
     * default layout parameters.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addStepViews() {
        for (int i = 0; i < stepIcons.length; i++) {
            View child = LayoutInflater.from(this).inflate(R.layout.user_helper_item, null, true);
            GridLayout gridLayout = child.findViewById(R.id.item_gridlayout);
            ImageView iView = child.findViewById(R.id.tv_number);
            TextView textView = child.findViewById(R.id.tv_title);
            iView.setBackground(getResources().getDrawable(stepIcons[i]));
            textView.setText(stepSummaries[i]);
            for (int j = 0; j < groupIcons[i].length; j++) {
                View gridChild = LayoutInflater.from(this).inflate(R.layout.user_helper_item_gridlayout, null, true);
                TextView tvText = gridChild.findViewById(R.id.grid_item_text);
                TextView tvTextLettle = gridChild.findViewById(R.id.grid_item_text_lettle);
                tvText.setText(stepTitles[i][j]);
                tvTextLettle.setText(stepHints[i][j]);
                ImageView imView = gridChild.findViewById(R.id.grid_item_image);
                imView.setBackground(getResources().getDrawable(groupIcons[i][j]));
                gridLayout.addView(gridChild);
            }
            stepContainer.addView(child);
        }
    }


}
