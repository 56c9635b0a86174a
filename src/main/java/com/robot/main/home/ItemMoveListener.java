package com.robot.main.home;

/**
 * Receives the old and new adapter positions when a dragged item moves.
 */
public interface ItemMoveListener {
    void onItemMoved(int original, int current);
}
