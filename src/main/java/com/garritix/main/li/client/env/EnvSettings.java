package com.garritix.main.li.client.env;

import java.util.Collection;
import java.util.HashSet;

/**
 * Engine settings a clone's process reads.
 */
public class EnvSettings {
    /**
     * Packages whose app-op calls the engine answers as allowed itself instead of asking the
     * system (AppOpsHook), unless the clone running in the process is one of them. None by default.
     */
    public static final Collection<String> blockedEntries = new HashSet<>();
}
