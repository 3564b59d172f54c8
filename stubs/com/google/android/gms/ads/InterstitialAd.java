/*
 * Stand-in for the Google Mobile Ads full-screen ad (play-services-ads is not served, and an ad
 * service is not rebuilt here). It never loads an ad, so its listener is never called and show()
 * has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Empty here, unlike the real ad, which shows a loaded ad full screen.
     */
    public void show() {
    }
}
