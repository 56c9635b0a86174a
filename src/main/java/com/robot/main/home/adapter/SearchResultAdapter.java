/*
 * Shows search results as app rows, each with a check mark. Selection is kept in selectedItems by
 * ApkData equality, apart from the result list, so marks follow items across result sets. A row
 * click first tells the ItemClickListener, then flips the item's membership and its icon, so the
 * listener must be set before any click.
 */
package com.robot.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.home.models.ApkData;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ApkData> results;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Items in the order they were picked; contains and remove rely on ApkData.equals, and nothing
     * in the adapter clears this list.
     */
    private List<ApkData> selectedItems = new ArrayList<>();
    public interface ItemClickListener {
        public void onItemClick(ApkData apkData, int position);
    }

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A new result set keeps the selection, as the search screen does: an item picked before shows
     * its mark again when it is among the new results.
     */
    public void setResults(List<ApkData> results) {
        // The caller's list is kept as given, and notifyDataSetChanged rebinds every row so the
        // marks are redrawn from selectedItems for the new set.
        this.results = results;
        notifyDataSetChanged();
    }

    public List<ApkData> getResults() {
        return results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(inflater.inflate(R.layout.item_search_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder)holder;
        viewHolder.bind(getResult(position), position);
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    public ApkData getResult(int position) {
        return results.get(position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private ImageView checkedIcon;

        public SearchViewHolder(View itemView) {
            super(itemView);

            icon =  itemView.findViewById(R.id.item_app_icon);
            name =  itemView.findViewById(R.id.item_app_name);
            //  选中标记
            checkedIcon =  itemView.findViewById(R.id.item_app_checked);
        }

        public void bind(ApkData apkData, int position) {
            // The icon always comes from the stored drawable, with no PackageManager lookup.
            icon.setImageDrawable(apkData.icon);
            name.setText(apkData.label);
            // Both branches set the mark because holders are recycled.
            if (selectedItems.contains(apkData)) {
                checkedIcon.setImageResource(R.drawable.app_check);
            } else {
                checkedIcon.setImageResource(R.drawable.app_no_check);
            }

            // The handler captures the bind-time position and passes it to the listener unchanged.
            itemView.setOnClickListener(view -> toggleSelection(apkData, position, view));
        }


        /**
         * The listener sees the state before the toggle: on the first click of an item, it runs
         * while selectedItems still lacks that item.
         */
        private void toggleSelection(ApkData apkData, int position, View view) {
            itemClickListener.onItemClick(apkData, position);
            if (selectedItems.contains(apkData)) {
                checkedIcon.setImageResource(R.drawable.app_no_check);
                selectedItems.remove(apkData);
            } else {
                checkedIcon.setImageResource(R.drawable.app_check);
                selectedItems.add(apkData);
            }
        }
    }
}
