/*
 * Stand-in for the Google Mobile Ads start-up (play-services-ads is not served): there is no ad
 * service to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; the real call starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
