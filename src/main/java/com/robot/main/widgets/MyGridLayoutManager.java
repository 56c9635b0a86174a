package com.robot.main.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.util.LogUtils;

/**
 * The home grid's layout manager. A layout pass that meets the adapter changed under it (the grid is
 * edited by drag and by background loads) is logged and skipped instead of crashing; the next pass
 * lays out the new data.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error("MyGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
