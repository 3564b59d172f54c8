/*
 * Stand-in for the Google Mobile Ads listener (play-services-ads is not served). The stand-in ads
 * never load, so none of these is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
