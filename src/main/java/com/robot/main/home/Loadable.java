package com.robot.main.home;

/**
 * A task that can be started with load() and stopped with cancel().
 */
public interface Loadable {
    void load();

    void cancel();
}
