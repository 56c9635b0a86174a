/*
 * Lists running TaskAppItem entries with their memory use and a stop button on each row; rows
 * whose item is selected show the white-list tag instead of the button. Clicking stop force-stops
 * the package through LibAppPluginOps and removes the row from the list passed to setApps.
 * removeUnchecked stops every unselected app in one pass and keeps the selected ones, and
 * allChecked tells whether every item is selected. setApps does not notify the view, and it must
 * run before the list is measured.
 */
package com.robot.main.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritix.main.li.client.system.ProcessClient;
import com.robot.main.R;
import com.robot.main.home.AppInfoHelper;
import com.robot.main.home.models.TaskAppItem;
import com.robot.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.List;

public class RunningAppAdapter extends RecyclerView.Adapter {

    private List<TaskAppItem> apps;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    class RunningAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private Button cleanButton;
        private TextView whiteTag;
        private TextView memory;

        public RunningAppViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.item_app_icon);
            name = view.findViewById(R.id.item_app_name);
            memory = view.findViewById(R.id.item_ocupy_mem);
            cleanButton = view.findViewById(R.id.btn_clean_up);
            whiteTag = view.findViewById(R.id.white_list_tag);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((RunningAppViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRunningAppViewHolder(viewGroup, i);
    }

    public RunningAppAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;

        inflater = LayoutInflater.from(context);
    }

    public RunningAppViewHolder createRunningAppViewHolder(ViewGroup viewGroup, int i) {
        return new RunningAppViewHolder(inflater.inflate(R.layout.task_process_item, viewGroup, false));
    }

    public void bindViewHolder(final RunningAppViewHolder holder, int i) {
        if (apps == null || apps.size() <= 0)
            return ;

        final TaskAppItem item = apps.get(i);
        holder.name.setText(item.label);
        // item.memory is scaled by 1024 before formatFileSize, so 2048 becomes 2,097,152. The cast
        // requires the constructor's context to be an Activity.
        String occupyText = context.getString(R.string.occupy_size) + " " + AppInfoHelper.formatFileSize(item.memory * 1024L, (Activity)context);
        holder.memory.setText(occupyText);
        holder.icon.setImageDrawable(item.icon);

        // A selected item counts as white-listed here: it shows the tag and has no stop button.
        // Both views are set in each branch because holders are recycled.
        if (item.selected) {
            holder.whiteTag.setVisibility(View.VISIBLE);
            holder.cleanButton.setVisibility(View.GONE);
        } else {
            holder.whiteTag.setVisibility(View.GONE);
            holder.cleanButton.setVisibility(View.VISIBLE);
        }
        holder.cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The app is stopped before the row is removed, so a failure during removal does
                // not undo the stop.
                LibAppPluginOps.forceStopApp(item.packageName);

                try {
                    if (apps == null || apps.size() <= 0) {
                        return;
                    }

                    // The position is read at click time because earlier removals shift rows;
                    // NO_POSITION skips the removal.
                    int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    if (position != RecyclerView.NO_POSITION) {
                        apps.remove(position);
                        notifyItemRemoved(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Pushes the current white list to ProcessClient first. It then stops the clones not on it and
     * keeps only the selected items, in place, so the list given to setApps changes too.
     */
    public void removeUnchecked() {
        ProcessClient.getInstance().setWhiteList(AppInfoHelper.getWhiteList());

        // Survivors go into a separate list because removing from apps while iterating it would
        // throw ConcurrentModificationException. Example: with A selected, B not and C selected, B
        // is stopped and apps ends as A, C.
        List<TaskAppItem> checkedApps = new ArrayList<>();
        for (TaskAppItem item : apps) {
            if (item.selected) {
                checkedApps.add(item);
            } else {
                // The engine only keeps the list, so the clones not on it are stopped here.
                LibAppPluginOps.forceStopApp(item.packageName);
            }
        }

        apps.clear();
        apps.addAll(checkedApps);
        notifyDataSetChanged();
    }

    public void setApps(List<TaskAppItem> apps) {
        this.apps = apps;
    }

    public List<TaskAppItem> getApps() {
        return apps;
    }

    /**
     * Returns true for an empty list, since no item fails the check.
     */
    public boolean allChecked() {
        for (TaskAppItem item : apps) {
            if (!item.selected) {
                return false;
            }
        }

        return true;
    }

}
