/*
 * Lists the apps currently running, as reported by AppInfoHelper.getRunningApps, in a
 * RunningAppAdapter that lets the user check entries. The clean button drops unchecked entries, or
 * shows a toast when all are checked. The white-list button opens WhiteListShowActivity. onResume
 * reloads the list, so changes made on the white-list screen show up on return.
 */
package com.robot.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.home.adapter.RunningAppAdapter;
import com.robot.main.home.models.TaskAppItem;
import com.robot.main.util.StatusBarUtil;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskManagerActivity extends BaseActivity implements View.OnClickListener {
    private Button whiteListButton;
    private RecyclerView taskRecycler;
    private RunningAppAdapter taskAdapter;
    private List<TaskAppItem> taskList;
    private Button cleanButton;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        StatusBarUtil.setStatusBarBackground(this, false, R.drawable.shape_app_list_title);
        findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack(v);
                    }
                }
        );
        ((TextView) findViewById(R.id.task_manager_title)).setText(R.string.task_manager);

        whiteListButton = findViewById(R.id.btn_white_list);
        taskRecycler = findViewById(R.id.recyclerview_task);

        cleanButton = findViewById(R.id.action_clean_now);

        cleanButton.setOnClickListener(this);
        whiteListButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        taskRecycler.setLayoutManager(layoutManager);

        // The adapter is given the RecyclerView as well as the context.
        taskAdapter = new RunningAppAdapter(this, taskRecycler);

        // onResume runs right after onCreate, so on first start the list is loaded twice.
        taskList = loadTasks();
        taskAdapter.setApps(taskList);
        taskRecycler.setAdapter(taskAdapter);
    }

    private void goBack(View v) {
        finish();
    }

    @NonNull
    private List<TaskAppItem> loadTasks() {
        Collection<TaskAppItem> tasks = AppInfoHelper.getRunningApps(this).values();
        List<TaskAppItem> taskList = new ArrayList<>();
        for (TaskAppItem item : tasks) {
            taskList.add(item);
        }
        return taskList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_clean_now:
                ReportService.reportEvent("onetapclean");
                // When every entry is checked, nothing is removed and a long toast is shown
                // instead.
                if (taskAdapter.allChecked()) {
                    Toast.makeText(this, getString(R.string.all_white_list_toast),
                            Toast.LENGTH_LONG).show();
                } else {
                    taskAdapter.removeUnchecked();
                }
                break;
            case R.id.btn_white_list:
                Intent whiteList = new Intent(this, WhiteListShowActivity.class);
                startActivity(whiteList);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportService.reportEvent("taskmanage_show");
        // A new list replaces the adapter's data, and notifyDataSetChanged redraws every row.
        taskList = loadTasks();
        taskAdapter.setApps(taskList);
        taskAdapter.notifyDataSetChanged();
    }
}
