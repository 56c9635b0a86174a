package com.garritix.main.li.client.core;

import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.os.LocalUserHandle;

/**
 * Turns a clone on or off for the current virtual user (off = suspended, still installed).
 */
public class AppStateManager {
    private static final AppStateManager instance = new AppStateManager();

    public static AppStateManager getInstance() {
        return instance;
    }

    public void setEnabled(String pkg, boolean enabled) {
        AppManager.get().setEnabled(LocalUserHandle.getCurrentUserId(), pkg, enabled);
    }
}
