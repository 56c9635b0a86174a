/*
 * Base for ad slots; stores the last position, -1 until set.
 */
package com.robot.main.ads;

public abstract class AdSlot {
    protected int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }
}
