package com.garritix.main.li.os;

/**
 * The virtual user of this process. The host's own processes act for user 0, and the stand-in
 * stubs run no clone code that could ask for another.
 */
public class LocalUserHandle {
    public static final int USER_OWNER = 0;

    public static int getCurrentUserId() {
        return USER_OWNER;
    }
}
