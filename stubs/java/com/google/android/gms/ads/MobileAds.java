/* Stand-in for AdMob's com.google.android.gms.ads.MobileAds (play-services-ads is not served here). */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The stand-in serves its ads locally, so there is nothing to set up.
     */
    public static void initialize(Context context) {
    }
}
