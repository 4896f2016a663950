/* Stand-in for AdMob's com.google.android.gms.ads.formats.UnifiedNativeAd (play-services-ads is not served here). */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;

import java.util.Collections;
import java.util.List;

/**
 * A placeholder ad: plain texts and solid-colour images, with every asset present.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /**
     * Fixed values here; AdMob's getters return null for assets an ad lacks, like price or star
     * rating.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getPrice() {
        return "0.00";
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    public Double getStarRating() {
        return 4.0;
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image(new ColorDrawable(0xFF4CAF50));
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(new NativeAd.Image(new ColorDrawable(0xFF2196F3)));
    }

    public void destroy() {
    }
}
