/*
 * Lists TaskAppItem entries, each with an add button that puts the app's package on the white
 * list. A click appends the package to the list given to setWhiteList, saves that whole list
 * through AppInfoHelper, then removes the row from the list given to setApps, so the caller's list
 * shrinks too. setApps and setWhiteList must both run before rows are shown or clicked, and
 * setApps does not notify the view.
 */
package com.robot.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.home.AppInfoHelper;
import com.robot.main.home.models.TaskAppItem;

import java.util.List;

public class ProcessListAdapter extends RecyclerView.Adapter {

    private List<TaskAppItem> apps;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private List<String> whiteList;

    class ProcessViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private Button cleanButton;
        private TextView whiteTag;
        private TextView memory;

        public ProcessViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.item_app_icon);
            name = view.findViewById(R.id.item_app_name);
            memory = view.findViewById(R.id.item_ocupy_mem);
            cleanButton = view.findViewById(R.id.btn_clean_up);
            // The label is set once per holder, since it is the same for every row.
            cleanButton.setText(context.getString(R.string.btn_add));
            whiteTag = view.findViewById(R.id.white_list_tag);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ProcessViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createProcessViewHolder(viewGroup, i);
    }

    public void setApps(List<TaskAppItem> apps) {
        this.apps = apps;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public ProcessListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;

        inflater = LayoutInflater.from(context);
    }

    public ProcessViewHolder createProcessViewHolder(ViewGroup viewGroup, int i) {
        return new ProcessViewHolder(inflater.inflate(R.layout.task_process_item, viewGroup, false));
    }

    public void bindViewHolder(final ProcessViewHolder holder, int i) {
        if (apps == null || apps.size() <= 0)
            return ;

        final TaskAppItem item = apps.get(i);
        holder.name.setText(item.label);
        // Memory and the white-list tag are hidden in every row; the task_process_item layout is
        // shared with RunningAppAdapter, which does show them.
        holder.memory.setVisibility(View.GONE);
        holder.icon.setImageDrawable(item.icon);

        holder.whiteTag.setVisibility(View.GONE);
        holder.cleanButton.setVisibility(View.VISIBLE);
        holder.cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is saved before the row removal, so the save stands even if the removal
                // below throws.
                whiteList.add(item.packageName);
                AppInfoHelper.getInstance().saveWhiteList(whiteList);

                try {
                    if (apps == null || apps.size() <= 0) {
                        return;
                    }

                    // The position is read from the view at click time rather than the bound
                    // index, because earlier removals shift rows without rebinding them;
                    // NO_POSITION means the holder no longer maps to a row, so nothing is removed.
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

}
