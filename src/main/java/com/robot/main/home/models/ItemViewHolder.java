/*
 * Bundles a row's view, its RelativeLayout container, its list position and the display values for
 * it: title, subtitle, icon, badge and status. Only the position is set at construction, and every
 * other field stays null until its setter is called. Nothing here pushes these values into the
 * views.
 */
package com.robot.main.home.models;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

public class ItemViewHolder {
    /**
     * Fields are package-private, so classes in this package can bypass the setters.
     */
    View itemView;
    RelativeLayout container;
    int position;
    String title;
    String subtitle;
    Drawable icon;
    Drawable badge;
    String status;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Drawable getBadge() {
        return badge;
    }

    public void setBadge(Drawable badge) {
        this.badge = badge;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Position is the only value required up front.
     */
    public ItemViewHolder(int position) {
        this.position = position;
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
