/*
 * Lists white-listed TaskAppItem entries, each with a remove button. setApps keeps the caller's
 * item list and builds packageNames from it in the same order. A remove click drops the row from
 * apps and its package from packageNames, then saves packageNames through AppInfoHelper, which
 * keeps the saved names in step with the rows. setApps must run before the list is shown, and it
 * does not notify the view.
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

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter {

    private List<TaskAppItem> apps;
    /**
     * Package names parallel to apps, rebuilt on each setApps; this is the list written by the
     * save.
     */
    private List<String> packageNames;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    class WhiteListViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView memory;
        private Button removeButton;

        public WhiteListViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.white_item_app_icon);
            name = view.findViewById(R.id.white_item_app_name);
            memory = view.findViewById(R.id.white_item_ocupy_mem);
            removeButton = view.findViewById(R.id.btn_remove_white);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((WhiteListViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createWhiteListViewHolder(viewGroup, i);
    }

    public void setApps(List<TaskAppItem> apps) {
        this.apps = apps;
        packageNames = new ArrayList<>();
        // Rebuilt from scratch on each call, so names from an earlier list do not carry over;
        // items A, B give A's package then B's.
        for (TaskAppItem item : apps) {
            packageNames.add(item.packageName);
        }
    }

    public WhiteListAdapter(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public WhiteListViewHolder createWhiteListViewHolder(ViewGroup viewGroup, int i) {
        return new WhiteListViewHolder(inflater.inflate(R.layout.white_list_item, viewGroup, false));
    }

    public void bindViewHolder(final WhiteListViewHolder holder, int i) {
        if (apps == null || apps.size() <= 0)
            return ;

        final TaskAppItem item = apps.get(i);
        holder.name.setText(item.label);
        // Memory is hidden for every row in this list.
        holder.memory.setVisibility(View.GONE);
        holder.icon.setImageDrawable(item.icon);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (apps == null || apps.size() <= 0) {
                        return;
                    }

                    // The position is read at click time because earlier removals shift rows
                    // without rebinding; NO_POSITION skips both the removal and the save.
                    int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    if (position != RecyclerView.NO_POSITION) {
                        apps.remove(position);
                        notifyItemRemoved(position);

	                    // Removal by name drops only the first equal entry; the save then writes
	                    // the shortened list, and only after a row was actually removed.
	                    packageNames.remove(item.packageName);
	                    AppInfoHelper.getInstance().saveWhiteList(packageNames);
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
