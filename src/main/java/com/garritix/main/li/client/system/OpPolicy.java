package com.garritix.main.li.client.system;

import com.garritix.main.li.server.robservice.pm.RobPackageManager;

/**
 * Which packages' app-op calls a clone's process takes on as the host's (AppOpsHook): the clones.
 */
public class OpPolicy {
    private static final OpPolicy instance = new OpPolicy();

    public static OpPolicy getInstance() {
        return instance;
    }

    public boolean isAllowed(int userId, String pkg) {
        return RobPackageManager.get().isPackageInstalled(userId, pkg);
    }
}
