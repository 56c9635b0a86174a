/*
 * Returns the current user ID from the local user handle.
 */
package com.robot.ui.inf;

import com.garritix.main.li.os.LocalUserHandle;

/*
 * @Describe 获取当前用户ID
 */
public class LibUserHandle {
    public static int myUserId() {
        return LocalUserHandle.getCurrentUserId();
    }
}
