/*
 * Keeps the virtual users in users.ini, loading them on construction and putting the owner at the
 * front when the file lacks it. systemReady replaces the instance with a freshly loaded one, while
 * get builds one lazily if none exists yet. createUser adds a user with an id one above the
 * highest, saves the list and makes the user's directory; the readers copy or search the list
 * under the instance lock.
 */
package com.garritix.main.li.server.robservice.pm;

import android.os.Parcel;

import com.garritix.main.li.helper.ParcelPersister;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.li.os.LocalUserHandle;
import com.garritix.main.li.parcel.LocUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's virtual users, kept in a file. User 0 (the owner) always exists.
 */
public class UserManagerService {
    private static UserManagerService instance;

    private final List<LocUserInfo> users = new ArrayList<>();
    private final ParcelPersister persister = new ParcelPersister(AppPaths.getDataFile("users.ini")) {
        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void writeData(Parcel p) {
            p.writeTypedList(users);
        }

        @Override
        public void readData(Parcel p) {
            // Cleared first so a load replaces the list instead of adding to it.
            users.clear();
            p.readTypedList(users, LocUserInfo.CREATOR);
        }
    };

    private UserManagerService() {
        persister.load();
        if (getUserInfo(LocalUserHandle.USER_OWNER) == null) {
            // The owner added here is not saved at once; it reaches the file on the next
            // createUser.
            users.add(0, new LocUserInfo(LocalUserHandle.USER_OWNER, "Owner", 0));
        }
    }

    /**
     * The users read afresh, when the server process starts.
     */
    public static synchronized void systemReady() {
        instance = new UserManagerService();
    }

    public static synchronized UserManagerService get() {
        if (instance == null) {
            instance = new UserManagerService();
        }
        return instance;
    }

    public synchronized boolean exists(int userId) {
        return getUserInfo(userId) != null;
    }

    /**
     * All users; excludeDying is accepted for the callers' sake: no user here is ever dying.
     */
    public synchronized List<LocUserInfo> getUsers(boolean excludeDying) {
        // A copy, so callers can't change the stored list; excludeDying is not read.
        return new ArrayList<>(users);
    }

    public synchronized LocUserInfo getUserInfo(int userId) {
        for (LocUserInfo user : users) {
            if (user.id == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * A new user with the next free id.
     */
    public synchronized LocUserInfo createUser(String name, int flags) {
        // The new id is one above the highest existing id, not the lowest gap: with users 0 and 2
        // the next is 3.
        int id = 0;
        for (LocUserInfo user : users) {
            id = Math.max(id, user.id + 1);
        }
        LocUserInfo user = new LocUserInfo(id, name, flags);
        users.add(user);
        persister.save();
        AppPaths.getUserDir(id).mkdirs();
        return user;
    }
}
