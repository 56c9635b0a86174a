package com.robot.ui.inf;

import com.garritix.main.li.client.env.EnvConstants;

/**
 * Broadcasts the engine sends inside the host app.
 */
public class LibAction {
    public static class Receiver {
        /**
         * A clone was installed / removed; the package rides under ACTION_KEY_PKG.
         */
        public static final String ACTION_APPCHANGED_ADD = EnvConstants.ACTION_PACKAGE_ADDED;
        public static final String ACTION_APPCHANGED_REMOVE = EnvConstants.ACTION_PACKAGE_REMOVED;
        public static final String ACTION_KEY_PKG = EnvConstants.EXTRA_PACKAGE;
    }
}
