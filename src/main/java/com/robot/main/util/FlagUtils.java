package com.robot.main.util;

public class FlagUtils {

    /** Whether every bit of bits is set in flags. */
    public static boolean testBits(int flags, int bits) {
        return (flags & bits) == bits;
    }
}
