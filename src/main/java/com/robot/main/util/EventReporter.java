package com.robot.main.util;

/**
 * Steps of the user's trail kept for feedback ("[time]step->[time]step", CommonUtils.saveFeedback): report(clear,
 * step) adds step, or starts the trail over with it when clear.
 */
public class EventReporter {

    public static void report(boolean clear, String step) {
        CommonUtils.saveFeedback(clear, step);
    }
}
