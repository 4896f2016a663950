/* Stand-in for AdMob's com.google.android.gms.ads.formats.UnifiedNativeAdView (play-services-ads is not served here). */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the asset views the app assigns; the app fills them itself.
 */
public class UnifiedNativeAdView extends FrameLayout {

    /**
     * Each setter here only stores its view for the matching getter, whereas the AdMob class also
     * registers that asset view with the ad for click and impression tracking.
     */
    private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView,
            advertiserView, imageView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    /**
     * The stand-in tracks no clicks or impressions, so there is nothing to bind.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
