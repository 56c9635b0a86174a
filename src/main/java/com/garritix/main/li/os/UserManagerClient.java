package com.garritix.main.li.os;

import com.garritix.main.li.parcel.LocUserInfo;
import com.garritix.main.li.server.robservice.pm.UserManagerService;

/**
 * Client of the engine's user manager. It has no binder contract in the code, so it calls the
 * server object of this process (Robolectric runs every process in one).
 */
public class UserManagerClient {
    private static final UserManagerClient instance = new UserManagerClient();

    public static UserManagerClient get() {
        return instance;
    }

    public String getUserName() {
        LocUserInfo info = getUserInfo(LocalUserHandle.getCurrentUserId());
        return info != null ? info.name : null;
    }

    public LocUserInfo getUserInfo(int userId) {
        return UserManagerService.get().getUserInfo(userId);
    }

    public LocUserInfo createUser(String name, int flags) {
        return UserManagerService.get().createUser(name, flags);
    }
}
