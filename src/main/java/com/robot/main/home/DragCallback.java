/*
 * Enables long-press reordering of list items and disables swiping. Items may be dragged in four
 * directions in grid layouts and only vertically otherwise, and moves between different view types
 * are refused. Each accepted move goes to a listener, and holders that implement DragListener are
 * told when a drag starts and ends.
 */
package com.robot.main.home;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Receives the adapter positions of every accepted move, so it must be set before any drag
     * begins.
     */
    ItemMoveListener moveListener;

    public DragCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // items of view type 0 cannot be dragged
        if (viewHolder.getItemViewType() == 0) {
            return makeMovementFlags(0, 0);
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int flag;

        // Grid layouts can shift items sideways, so horizontal moves are allowed there. Any other
        // or missing layout manager gets only up and down.
        if (manager instanceof GridLayoutManager
                || manager instanceof StaggeredGridLayoutManager) {
            flag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            flag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(flag, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }


    @Override
    public boolean onMove(final RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // A move is accepted only between items of the same view type, so a dragged item never
        // lands among rows of another kind.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Positions are read before the listener acts. Returning true makes ItemTouchHelper treat
        // the held item as now sitting at the target.
        moveListener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;

    }

    /**
     * Never called, because swiping is disabled and the swipe flags are always zero.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Tells the holder when a drag or swipe begins; clearView tells it when the interaction
        // ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragListener) {
            ((DragListener) viewHolder).onDragStarted();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DragListener) {
            ((DragListener) viewHolder).onDragEnded();
        }
        super.clearView(recyclerView, viewHolder);
    }

}
