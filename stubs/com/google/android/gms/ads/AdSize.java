/*
 * Stands in for Google Mobile Ads (com.google.android.gms.ads, the older API the code calls; not served):
 * no network is asked and no ad is ever shown; a load reports no fill (ERROR_CODE_NO_FILL) to the listener
 * set, on the main thread.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
