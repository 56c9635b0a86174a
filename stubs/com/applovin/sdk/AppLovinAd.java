/*
 * Stands in for the AppLovin SDK (com.applovin, not served): it initialises, loads no ad and shows nothing.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
