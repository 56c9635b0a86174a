/*
 * Holds one ItemActionListener whose callbacks report removal, addition, a checked addition with
 * an all flag, selection and deselection of AppItem entries by position; setListener replaces any
 * earlier listener.
 */
package com.robot.main.home.adapter;

import com.robot.main.home.models.AppItem;

public class AdapterCallbackHolder {

    public interface ItemActionListener {
        public void onRemove(int position);
        public void onAdd(int position, AppItem appItem);
        public void onAddChecked(int position, AppItem appItem, boolean all);
        public void onSelect(int position, AppItem appItem);
        public void onDeselect(int position, AppItem appItem);
    }

    private ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public static void reset() {
    }

}
