/*
 * Forwards a package-info lookup by package name, flags and user ID to the package manager client
 * singleton.
 */
package com.robot.ui.inf;

import android.content.pm.PackageInfo;

import com.garritix.main.li.client.system.PackageManagerClient;

/*
 * @Describe 根据包名获取包信息
 */
public class LibPackageManager {
    public static PackageInfo getPackageInfo(String packageName, int flag, int userId) {
        return PackageManagerClient.get().getPackageInfo(packageName, flag, userId);
    }
}
