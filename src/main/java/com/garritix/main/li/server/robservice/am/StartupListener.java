package com.garritix.main.li.server.robservice.am;

/**
 * Told when the engine has started in this process (LibAppPluginOps.startup).
 */
public interface StartupListener {
    void onStartup();
}
