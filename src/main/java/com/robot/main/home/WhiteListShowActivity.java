/*
 * Shows the white-listed apps from AppInfoHelper.getWhiteListApps in a WhiteListAdapter. The add
 * button opens AddWhiteListActivity. onResume loads the list again, so apps added there appear on
 * return.
 */
package com.robot.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.adapter.WhiteListAdapter;
import com.robot.main.home.models.TaskAppItem;
import com.robot.main.util.StatusBarUtil;

import java.util.List;

public class WhiteListShowActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayoutManager layoutManager;
    private RecyclerView whiteListRecycler;
    private WhiteListAdapter whiteListAdapter;
    private List<TaskAppItem> whiteList;
    private RelativeLayout addButtonLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_show);
        StatusBarUtil.setStatusBarBackground(this, false, R.drawable.shape_app_list_title);
        findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack(v);
                    }
                }
        );

        addButtonLayout = findViewById(R.id.add_white_list_img_rl);

        ((TextView) findViewById(R.id.white_list_title)).setText(R.string.white_list);

        addButtonLayout.setOnClickListener(this);

        whiteListRecycler = findViewById(R.id.whitelist_white_list);
        layoutManager = new LinearLayoutManager(this);
        whiteListRecycler.setLayoutManager(layoutManager);
        // Like the task screen's adapter, this one is given the RecyclerView as well as the
        // context.
        whiteListAdapter = new WhiteListAdapter(this, whiteListRecycler);
        whiteList = loadWhiteList();
        whiteListAdapter.setApps(whiteList);
        whiteListRecycler.setAdapter(whiteListAdapter);
    }

    private void goBack(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return, each time swapping in a newly loaded list
        // and redrawing every row.
        whiteList = loadWhiteList();
        whiteListAdapter.setApps(whiteList);
        whiteListAdapter.notifyDataSetChanged();
    }


    @NonNull
    private List<TaskAppItem> loadWhiteList() {
        AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
        return AppInfoHelper.getWhiteListApps(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the add screen without waiting for a result. The list is refreshed by onResume
            // instead.
            case R.id.add_white_list_img_rl:
                Intent addWhiteList = new Intent(this, AddWhiteListActivity.class);
                startActivity(addWhiteList);
                break;
            default:
                break;
        }
    }
}
