package com.robot.main.util;

public class Placeholder {
    /**
     * Has no effect; a call only makes the JVM load and initialise this class.
     */
    public static void init() {
        // just a placeholder class, do nothing here
    }
}
