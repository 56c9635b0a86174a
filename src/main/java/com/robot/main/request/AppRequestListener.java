package com.robot.main.request;

import android.content.Context;

import com.robot.main.util.TraceHelper;
import com.robot.ui.inf.LibAppPluginOps;

/**
 * Set by BaseApplication in the engine's server process for the clones' own install and uninstall requests: each
 * goes to the trail ("app_request_install-<package>-<path>-<success>", "app_request_uninstall-<package>").
 */
public class AppRequestListener implements LibAppPluginOps.ApkRequestListener {

    public AppRequestListener(Context context) {
    }

    @Override
    public void onRequestInstall(String path, String packageName, boolean hasInstalled, boolean succ, String msg) {
        TraceHelper.trace("app_request_install-" + packageName + "-" + path + "-" + succ + (succ ? "" : "-" + msg));
    }

    @Override
    public void onRequestUninstall(String packageName) {
        TraceHelper.trace("app_request_uninstall-" + packageName);
    }
}
