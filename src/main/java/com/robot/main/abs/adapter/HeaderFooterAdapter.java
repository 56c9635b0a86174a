/*
 * Wraps another RecyclerView adapter and shows at most one header view before its items and one
 * footer view after them. Position 0 is the header when one is set, the last position is the
 * footer when one is set, and every other position is shifted by one when a header exists before
 * it is passed to the superclass. Grid and staggered-grid layouts make the header and footer span
 * the full row. Setting or removing a view signals a full data change through the inner adapter.
 */
package com.robot.main.abs.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 一个辅助类，实现给Recycler的Adapter添加头部和尾部的功能，无需修改原有的业务类即可实现<br/>
 * 直接初始化该类，并将其设置到RecyclerView即可<br/><p/> 1. 一个Adapter只能添加一个头部和尾部视图，要添加多个时，需将他们包含在一个视图中，并将这个视图作为头部或尾部<br/>
 */
public class HeaderFooterAdapter extends WrapperAdapter {

    /**
     * The two negative view types mark the header and footer, so the wrapped adapter must not use
     * -1 or -2 as its own view types.
     */
    public static final int TYPE_HEADER = -1;  // The type of headerView
    public static final int TYPE_FOOTER = -2;  // The type of footerView

    private View headerView, footerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * 包装一个已有的Adapter，为其添加Header或Footer
     */
    public HeaderFooterAdapter(@NonNull RecyclerView.Adapter adapter) {
        super(adapter);
    }

    /** 设置headerView */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Signals a full change through getInnerAdapter() rather than a ranged insert, since
        // adding a header shifts every later position by one.
        getInnerAdapter().notifyDataSetChanged();
    }

    /** 移除headerView */
    public void removeHeaderView() {
        this.headerView = null;
        getInnerAdapter().notifyDataSetChanged();
    }

    /** 设置footerView */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        getInnerAdapter().notifyDataSetChanged();
    }

    /** 移除footerView */
    public void removeFooterView() {
        this.footerView = null;
        getInnerAdapter().notifyDataSetChanged();
    }

    private void applySpanSizeLookup(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // Installed only from onAttachedToRecyclerView, so the RecyclerView needs its
            // GridLayoutManager before the adapter is attached; otherwise the header and footer
            // take one column like the other items.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 返回值表示，当前位置占用几列的空间
                    // getSpanCount() 表示占满一行
                    boolean headerSpanned = position == 0 && hasHeader();
                    boolean footerSpanned = position == getItemCount() - 1 && hasFooter();
                    // With a span count of 3, the header and footer get 3 columns each and every
                    // other item gets 1.
                    return (headerSpanned || footerSpanned) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private boolean hasHeader() {
        return headerView != null;
    }

    private boolean hasFooter() {
        return footerView != null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        layoutManager = recyclerView.getLayoutManager();
        applySpanSizeLookup(layoutManager);
    }

    @Override
    public int getItemCount() {
        // With 5 wrapped items and both views set, the count is 5 + 1 + 1 = 7.
        return super.getItemCount() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        final int type;
        if (hasHeader() && position == 0) {
            type = TYPE_HEADER;
        } else if (hasFooter() && position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        } else {
            // Continuing the 7-item example, position 0 is the header, 6 is the footer, and
            // position 3 maps to wrapped position 2.
            position = hasHeader() ? position - 1 : position;
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View headOrFootView = null;
        switch (viewType) {
            case TYPE_HEADER:
                headOrFootView = headerView;
                break;
            case TYPE_FOOTER:
                headOrFootView = footerView;
                break;
        }

        // If the header type is requested after the view was removed, the view is null here and
        // the type is passed on to the superclass.
        if (headOrFootView != null) {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // 撑满一行
                ViewGroup.LayoutParams viewParams = headOrFootView.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams layoutParams;

                if (viewParams != null) {
                    // Keeps any width and height the view already had and marks it full span, so
                    // it fills the row across all staggered columns.
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(viewParams.width, viewParams.height);
                } else {
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                layoutParams.setFullSpan(true);
                headOrFootView.setLayoutParams(layoutParams);
            }

            return new RecyclerView.ViewHolder(headOrFootView) {
            };
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final int type = getItemViewType(position);
        if (type == TYPE_HEADER
                || type == TYPE_FOOTER) {
            // 头部和尾部无需绑定数据
        } else {
            // Uses the same shift by one as getItemViewType, so binding and typing agree on which
            // wrapped item a position maps to.
            position = hasHeader() ? position - 1 : position;
            super.onBindViewHolder(viewHolder, position);
        }

    }

}
