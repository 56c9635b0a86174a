/*
 * Shows ApkKind items in a RecyclerView with two row styles: items of type TYPE_LITE render as
 * description headers (ApkEntry), and all others render as selectable app rows (ApkData). Checked
 * state lives in checkedMap, keyed by package name rather than by position, so one package shown
 * in several rows shares a single check. A row click only flips its drawn mark and hands the item
 * to SelectionListener.onItemChecked. The map itself changes in toggleChecked or
 * toggleCheckedAndRefresh, and each of them reports the new count and sends an app_check_state
 * event. Binding the last row asks LoadMoreListener for more, and addApps appends the next page.
 */
package com.robot.main.home.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkEntry;
import com.robot.main.home.models.ApkKind;
import com.robot.main.util.ViewUtils;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order; addApp and addApps append to it, while removeApp and clearApps shrink
     * it.
     */
    private List<ApkKind> apps = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Maps package name to the checked item; LinkedHashMap keeps insertion order, so getCheckedMap
     * iterates packages in the order they were checked.
     */
    private Map<String,ApkKind> checkedMap;
    private SelectionListener selectionListener;
    private LoadMoreListener loadMoreListener;

    public interface SelectionListener {
        void onItemChecked(ApkKind apkData, int position);
        void onCountChanged(int count);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
    public AppSelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        checkedMap = new LinkedHashMap<>();
    }

    /**
     * An empty page returns at once. A null page is replaced by a fresh empty list and still
     * reaches notifyItemRangeInserted with a count of zero. Example: 20 rows plus a page of 10
     * notifies an insertion at 20 for 10 rows.
     */
    public void addApps(List<ApkKind> apps) {
        if (apps == null) {
            apps = new ArrayList<>();
        } else if (apps.size() == 0) {
            return;
        }

        int positionStart = this.apps.size();
        this.apps.addAll(apps);
        notifyItemRangeInserted(positionStart, apps.size());
    }

    /**
     * Returns the live backing list, so edits made through it skip the notify calls.
     */
    public List<ApkKind> getApps() {
        return apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the item's getAppType from getItemViewType; only TYPE_LITE gets the
        // description layout, and any other value gets the app row.
        switch (viewType) {
            case ApkKind.TYPE_LITE:
                return new DescriptionViewHolder(inflater.inflate(R.layout.item_list_des, parent, false));
            default:
                return new AppViewHolder(inflater.inflate(R.layout.item_app_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast is chosen by holder class, which matches the layout picked in
        // onCreateViewHolder for this position's type.
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder)holder).bind(getApp(position), position);
        } else if (holder instanceof  AppViewHolder){
            ((AppViewHolder)holder).bind(getApp(position), position);
        }

        // Binding the last row fires onLoadMore; with 30 rows, binding position 29 fires it. It
        // fires again whenever that row is rebound, for example after notifyItemChanged on it.
        if (position + 1 >= getItemCount()) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }
    }

    //上报绑定位置
    private void reportBindPosition(int position) {
        try {
            JSONObject info = new JSONObject();
            info.put("bind_position", position);
            info.put("bind_current_total", apps != null ? apps.size() : 0);
            ReportService.reportEvent("addapp_dialog_item_bind", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each ApkKind reports its own row type, so a TYPE_LITE item must be an ApkEntry and any
        // other item an ApkData, or the casts in the holders' bind methods fail.
        return getApp(position).getAppType();
    }


    public ApkKind getApp(int position) {
        return apps.get(position);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void clearSelectionListener() {
        this.selectionListener = null;
    }

    public void addApp(ApkKind apkData) {
        // Duplicates, found by indexOf and so by equals, are ignored; the item goes at the end, so
        // its position is the new count minus one.
        if( apkData == null || apps == null || apps.indexOf(apkData) >= 0 ) {
            return;
        }
        this.apps.add(apkData);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeApp(ApkKind apkData) { 
        // The index is read before removal so notifyItemRemoved names the row the item held;
        // remove(Object) drops only the first equal item.
        if( apkData == null || apps == null || apps.indexOf(apkData) == -1 ) {
            return ;
        }
        int position = apps.indexOf(apkData);
        this.apps.remove(apkData);
        notifyItemRemoved(position);
    }

    /**
     * Only ApkData can be checked, so description entries are ignored. Flips the package's
     * membership in checkedMap without rebinding any row, since the clicked row already flipped
     * its own mark, then reports the count and the new state.
     */
    public void toggleChecked(ApkKind apkKind) {
        if (!(apkKind instanceof ApkData)) {
            return;
        }
        ApkData apkData = (ApkData) apkKind;
        if (checkedMap.containsKey(apkData.packageName)) {
            this.checkedMap.remove(apkData.packageName);
        } else {
            this.checkedMap.put(apkData.packageName, apkKind);
        }

        if (selectionListener != null) {
            selectionListener.onCountChanged(getCheckedCount());
        }
        reportCheckState(apkData);
    }


    /**
     * Same flip as toggleChecked, but it also rebinds rows whose item equals the toggled one, so
     * every row showing that item redraws its mark.
     */
    public void toggleCheckedAndRefresh(ApkKind apkKind) {
        if (!(apkKind instanceof ApkData)) {
            return;
        }
        ApkData apkData = (ApkData) apkKind;
        if (checkedMap.containsKey(apkData.packageName)) {
            this.checkedMap.remove(apkData.packageName);
        } else {
            this.checkedMap.put(apkData.packageName, apkKind);
        }

        //  刷新所有与该项相同的条目
        int count = getItemCount();
        // Scans every row because an item may appear more than once; rows are matched by
        // ApkKind.equals, while the check itself is keyed by packageName.
        for (int i = 0; i <= count - 1; i++) {
            if (apkKind.equals(getApp(i))) {
                notifyItemChanged(i);
            }
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(getCheckedCount());
        }
        reportCheckState(apkData);
    }


    public int getCheckedCount() {
        return checkedMap.size();
    }

    /**
     * Empties the map without notifying rows or SelectionListener, so marks already drawn stay
     * until their rows are rebound.
     */
    public void clearChecked() {
        if (checkedMap != null) {
            checkedMap.clear();
        }
    }

    /**
     * Leaves checkedMap as it is, so packages checked earlier still show as checked if their rows
     * are added again.
     */
    public void clearApps() {
        if (apps != null) {
            apps.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Membership is by package name, so two ApkData objects with the same packageName count as one
     * check.
     */
    public boolean isChecked(ApkData apkData) {
        return checkedMap.containsKey(apkData.packageName);
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<String,ApkKind> getCheckedMap(){
        return checkedMap;
    }

    /**
     * Shared bind contract so onBindViewHolder can pass the item and its adapter position to
     * either row type.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ApkKind item, int position);

    }

    private class DescriptionViewHolder extends BaseViewHolder  {
        private View splitView;
        private TextView descriptionView;
        public DescriptionViewHolder(View itemView) {
            super(itemView);

            descriptionView =  itemView.findViewById(R.id.item_list_des);
            splitView = itemView.findViewById(R.id.item_list_des_split);
        }

        @Override
        public void bind(ApkKind item, int position) {
            // Assumes a TYPE_LITE row holds an ApkEntry.
            ApkEntry entry = (ApkEntry) item;

            // If the layout has no description view, nothing is bound for this row.
            if (descriptionView == null) {
                return;
            }

            descriptionView.setText(entry.label);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();

            // The first row hides the divider and drops the top margin, while later headers show
            // the divider with a 5 dp gap. Both branches set the margin because holders are
            // recycled between positions.
            if (position == 0) {
                splitView.setVisibility(View.GONE);
                layoutParams.topMargin = 0;
                descriptionView.setLayoutParams(layoutParams);
            } else {
                splitView.setVisibility(View.VISIBLE);
                layoutParams.topMargin = ViewUtils.dpToPx(5);
                descriptionView.setLayoutParams(layoutParams);
            }

            // The listener hears the current checked count each time a header is bound, though the
            // count itself is unchanged here.
            if (selectionListener != null) {
                selectionListener.onCountChanged(getCheckedCount());
            }
        }

        /**
         * Returns false for a call within 400 ms of the last accepted one; the timestamp is kept
         * per holder.
         */
        private boolean canClick() {
            long currentClickTs = System.currentTimeMillis();
            if (currentClickTs - lastClickTime < 400) {
                return false;
            }
            lastClickTime = currentClickTs;
            return true;
        }

        /**
         * Time of the last accepted click; the starting value of 0 lets the first call through.
         */
        private long lastClickTime = 0L;
    }

    private class AppViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView  name;
        private ImageView checkedIcon;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon =  itemView.findViewById(R.id.item_app_icon);
            name =  itemView.findViewById(R.id.item_app_name);
            //  选中标记
            checkedIcon =  itemView.findViewById(R.id.item_app_checked);
        }

        @Override
        public void bind(ApkKind item, int position) {
            final ApkData apkData = (ApkData) item;
            PackageManager packageManager = inflater.getContext().getPackageManager();
            Drawable appIcon;
            // A PackageInfo, when present, supplies the icon through PackageManager at bind time;
            // otherwise the stored icon drawable is used.
            if (apkData.packageInfo != null) {
                appIcon = apkData.packageInfo.applicationInfo.loadIcon(packageManager);
            } else {
                appIcon = apkData.icon;
            }
            icon.setImageDrawable(appIcon);
            name.setText(apkData.label);

            // Both branches set the mark because a recycled holder may still show the previous
            // row's state.
            if (isChecked(apkData)) {
                checkedIcon.setImageResource(R.drawable.app_check);
            } else {
                checkedIcon.setImageResource(R.drawable.app_no_check);
            }

            // The click handler captures the position at bind time, and it is only updated when
            // the row is rebound.
            itemView.setOnClickListener(view -> toggleSelection(apkData, position, view));
        }

        /**
         * Flips only the drawn mark, based on the state before the click, and leaves checkedMap
         * untouched; the map changes only if the listener then calls toggleChecked or
         * toggleCheckedAndRefresh.
         */
        private void toggleSelection(ApkData apkData, int position, View view) {
            if (isChecked(apkData)) {
                checkedIcon.setImageResource(R.drawable.app_no_check);
            } else {
                checkedIcon.setImageResource(R.drawable.app_check);
            }

            if (selectionListener != null) {
                selectionListener.onItemChecked(apkData, position);
            }
        }
    }

    /**
     * Called after the map has changed, so the state sent is the new one: a package just added
     * reports checked.
     */
    private void reportCheckState(ApkData apkData) {
        if (apkData == null) {
            return;
        }
        String checkState = checkedMap.containsKey(apkData.packageName) ? "checked" : "not_checked";
        try {
            JSONObject info = new JSONObject();
            info.put("check_state", checkState);
            info.put("pkg_name", apkData.packageName);
            ReportService.reportEvent("app_check_state", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
