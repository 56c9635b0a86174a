/*
 * Startup listener passed to plugin startup; its onStartup does nothing.
 */
package com.robot.main;

import com.garritix.main.li.server.robservice.am.StartupListener;

public class PluginStartupCallback implements StartupListener {
    @Override
    public void onStartup() {
    }
}
