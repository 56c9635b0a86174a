/*
 * Stands in for the AppLovin SDK (com.applovin, not served): it initialises, loads no ad and shows nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /** Nothing to set up: no ad network is asked. */
    public static void initializeSdk(Context context) {
    }
}
