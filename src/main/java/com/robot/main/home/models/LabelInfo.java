/*
 * Holds a title, an optional summary and an enabled flag for one labelled entry. The three
 * constructors differ only in which of title and summary they fill.
 */
package com.robot.main.home.models;

public class LabelInfo {
    private String title;
    /**
     * Starts false under every constructor, and only setEnabled changes it.
     */
    private boolean enabled;
    private String summary;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LabelInfo() {
    }

    public LabelInfo(String title) {
        this.title = title;
    }

    public LabelInfo(String title, String summary) {
        this.title = title;
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
