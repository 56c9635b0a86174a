/*
 * Stands in for Facebook Audience Network (com.facebook.ads, not served): no network is asked and no ad
 * is ever shown; a load reports no fill to the listener set, on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final InterstitialAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, AdError.NO_FILL));
        }
    }

    /** Never loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing to show: false, as the SDK answers for an ad not loaded. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
