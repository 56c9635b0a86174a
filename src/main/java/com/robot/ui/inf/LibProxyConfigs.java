/*
 * Toggles two global switches on the host info class; each setter overwrites a static field that
 * other code reads.
 */
package com.robot.ui.inf;

import com.garritix.main.li.client.stub.HostInfo;

/*
 * @Describe 代理配置
 */
public class LibProxyConfigs {

    public static void setEnableIoRedirect(boolean enabled) {
        HostInfo.enableIoRedirect = enabled;
    }

    public static void setEnableInnerShortcut(boolean enabled) {
        HostInfo.enableInnerShortcut = enabled;
    }
}
