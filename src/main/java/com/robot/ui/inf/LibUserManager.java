/*
 * Static pass-throughs to the user manager client singleton: read the user name or a user's info,
 * or create a user from a name and flags.
 */
package com.robot.ui.inf;

import com.garritix.main.li.os.UserManagerClient;
import com.garritix.main.li.parcel.LocUserInfo;

/**
 *
 * @Describe 创建用户
 */
public class LibUserManager {
    public static String getUserName() {
        return UserManagerClient.get().getUserName();
    }

    public static LocUserInfo getUserInfo(int userHandle) {
        return UserManagerClient.get().getUserInfo(userHandle);
    }

    public static  LocUserInfo  createUser(String name, int flags) {
        return UserManagerClient.get().createUser(name, flags);
    }
}
