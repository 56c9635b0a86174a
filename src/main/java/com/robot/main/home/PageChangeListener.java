package com.robot.main.home;

/**
 * Receives the previous and new page numbers when the page changes.
 */
public interface PageChangeListener {
    void onPageChanged(int original, int current);
}
