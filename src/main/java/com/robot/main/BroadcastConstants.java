/*
 * Holds one permission name string, nested in a static holder class.
 */
package com.robot.main;

public final class BroadcastConstants {

    public final static class LocalBroadcastPermission {
        public static final String localBroadcastPermission = "robot.inland.broadcast.LocalBroadcastPermission";
    }
}
