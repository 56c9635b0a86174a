/*
 * Stands in for the AppLovin SDK (com.applovin, not served): it initialises, loads no ad and shows nothing.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
