package com.robot.main.util;

/** Told by NetWorkChangeReceiver when the network changes. */
public interface Callback {

    /** A network is connected; apnType says which kind. */
    void onConnected(NetworkUtils.ApnType apnType);

    /** The network is gone. */
    void onDisconnected();
}
