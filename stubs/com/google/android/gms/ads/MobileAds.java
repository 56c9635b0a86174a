/*
 * Stands in for Google Mobile Ads (com.google.android.gms.ads, the older API the code calls; not served):
 * no network is asked and no ad is ever shown; a load reports no fill (ERROR_CODE_NO_FILL) to the listener
 * set, on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Nothing to set up; the listener hears the completion on the main thread. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
