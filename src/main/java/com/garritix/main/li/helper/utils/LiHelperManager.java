package com.garritix.main.li.helper.utils;

/**
 * Entry of the engine's helpers for the home screen. Nothing needs setting up here: the 32-bit
 * helper is reached on demand through X32Helper, and the engine itself starts with the app.
 */
public class LiHelperManager {
    private static final LiHelperManager instance = new LiHelperManager();

    public static LiHelperManager getInstance() {
        return instance;
    }

    public void init() {
    }
}
