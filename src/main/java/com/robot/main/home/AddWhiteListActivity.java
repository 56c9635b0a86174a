/*
 * Lists the installed apps, each with its whitelist state, in a vertical RecyclerView through
 * ProcessListAdapter. onCreate builds the adapter once and feeds it the app list and the
 * whitelist, both from AppInfoHelper. onResume fetches both again and tells the adapter everything
 * changed, so changes made while this screen was hidden appear when it returns. installedApps only
 * keeps the latest list handed to the adapter.
 */
package com.robot.main.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.adapter.ProcessListAdapter;
import com.robot.main.home.models.TaskAppItem;
import com.robot.main.util.StatusBarUtil;

import java.util.List;

/**
 * 添加白名单
 */

public class AddWhiteListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProcessListAdapter adapter;

    private List<TaskAppItem> installedApps;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_white_list);
        StatusBarUtil.setStatusBarDrawable(this, false, R.drawable.shape_app_list_title);
        findViewById(R.id.title_back).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.add_white_list_title)).setText(R.string.white_list_add);

        recyclerView = findViewById(R.id.add_whitelist_white_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProcessListAdapter(this, recyclerView);
        installedApps = loadInstalledApps();
        adapter.setApps(installedApps);
        // The adapter gets its own whitelist snapshot here. It is not refreshed by itself, which
        // is why onResume sets it again.
        adapter.setWhiteList(AppInfoHelper.getWhiteList());
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate as well, so on first display the app list
        // and whitelist are each loaded twice.
        installedApps = loadInstalledApps();
        adapter.setApps(installedApps);
        adapter.setWhiteList(AppInfoHelper.getWhiteList());
        // A full notifyDataSetChanged is used because both the list and the whitelist may have
        // been replaced wholesale, so no item-level change set is known.
        adapter.notifyDataSetChanged();
    }

    @NonNull
    private List<TaskAppItem> loadInstalledApps() {
        return AppInfoHelper.getInstalledApps(this);
    }
}
