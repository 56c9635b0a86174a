package com.robot.main.home;

/**
 * A view holder told when a drag of it starts and when it ends.
 */
public interface DragListener {
    void onDragStarted();

    void onDragEnded();
}
