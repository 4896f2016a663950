/* Stand-in for AdMob's com.google.android.gms.ads.AdView (play-services-ads is not served here). */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * No listener can be set on this stand-in, so a load has no one to tell.
     */
    public void loadAd(AdRequest request) {
    }
}
