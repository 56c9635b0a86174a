/*
 * Stands in for Facebook Audience Network (com.facebook.ads, not served): no network is asked and no ad
 * is ever shown; a load reports no fill to the listener set, on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Nothing to set up: no ad network is asked. */
    public static void initialize(Context context) {
    }
}
