/*
 * Loads one Google Mobile Ads unified native ad and binds it into three pre-inflated layouts:
 * landscape, portrait and small portrait. The layouts stay hidden until an ad arrives. The
 * constructor builds the AdLoader; resume() requests an ad while needCreate is set and otherwise
 * shows the selected view, pause() hides it, and destroy() hides it and releases the held ad.
 * needCreate is shared state: the load callback clears it, and a load failure or an ad click sets
 * it so the next resume() fetches again. setUnifiedType() chooses the current view, and
 * getUnifiedNativeAdView() hands it out detached from any old parent.
 */
package com.peldatec.chinascanandtranslate.utils.ads.loaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.customview.CustomAutoFitTextView;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import darthkilersprojects.com.log.L;

import java.util.List;
import java.util.Objects;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class NativeAdLoader {

    private UnifiedNativeAdView unifiedNativeAdViewLandscape;
    /**
     * The portrait and small portrait layouts are wrappers: their inner UnifiedNativeAdView, found
     * by id nativeAd, is what gets bound, while the wrapper is what is shown, hidden and handed
     * out.
     */
    private ViewGroup unifiedNativeAdViewSmallPortraitContainer;
    private ViewGroup unifiedNativeAdViewPortraitContainer;
    private UnifiedNativeAdView unifiedNativeAdViewSmallPortrait;
    private UnifiedNativeAdView unifiedNativeAdViewPortrait;
    /**
     * Ad currently bound to all three views, kept so it can be destroyed when a newer ad replaces
     * it or when destroy() runs.
     */
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * Holds either the landscape ad view or one of the two wrappers, so pause(), resume() and
     * getUnifiedNativeAdView() act on the whole wrapper for the portrait types.
     */
    private View currentUnifiedNativeAdView; // Current visible unifiedNativeAdView

    private AdLoader adLoader;
    /**
     * True when the next resume() must request a new ad rather than just reshow the bound one.
     */
    private boolean needCreate;

    public NativeAdLoader(Context context) {
        // Inflated without a parent, so the views stay detached until a caller attaches the one
        // returned by getUnifiedNativeAdView().
        unifiedNativeAdViewLandscape = (UnifiedNativeAdView) View.inflate(context, R.layout.unified_landscape_layout, null);
        unifiedNativeAdViewPortraitContainer = (ViewGroup) View.inflate(context, R.layout.unified_portrait_layout, null);
        unifiedNativeAdViewSmallPortraitContainer = (ViewGroup) View.inflate(context, R.layout.unified_small_portrait_layout, null);

        unifiedNativeAdViewPortrait = unifiedNativeAdViewPortraitContainer.findViewById(R.id.nativeAd);
        unifiedNativeAdViewSmallPortrait = unifiedNativeAdViewSmallPortraitContainer.findViewById(R.id.nativeAd);

        // Landscape is the default until setUnifiedType() picks another.
        currentUnifiedNativeAdView = unifiedNativeAdViewLandscape;

        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // All three start hidden so an empty layout never shows before the first ad has loaded.
        unifiedNativeAdViewLandscape.setVisibility(View.GONE);
        unifiedNativeAdViewPortraitContainer.setVisibility(View.GONE);
        unifiedNativeAdViewSmallPortraitContainer.setVisibility(View.GONE);

        // Set so that the first resume() starts a load.
        needCreate = true;
        // No request is sent here; the callback and listener below run on loads started by
        // resume().
        adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    /* Custom layout ads */
                    needCreate = false;
                    // Kept so destroy() can release it; the one it replaces is released here.
                    if (NativeAdLoader.this.unifiedNativeAd != null) NativeAdLoader.this.unifiedNativeAd.destroy();
                    NativeAdLoader.this.unifiedNativeAd = unifiedNativeAd;
                    // The same ad fills all three layouts, so a later setUnifiedType() can switch
                    // views without a new load.
                    populateUnifiedLandscapeAdView(context, unifiedNativeAd);
                    populateUnifiedPortraitAdView(context, unifiedNativeAd);
                    populateUnifiedSmallPortraitAdView(context, unifiedNativeAd);

                    // The portrait types are made visible through their wrappers, matching what
                    // currentUnifiedNativeAdView holds.
                    unifiedNativeAdViewLandscape.setVisibility(View.VISIBLE);
                    unifiedNativeAdViewPortraitContainer.setVisibility(View.VISIBLE);
                    unifiedNativeAdViewSmallPortraitContainer.setVisibility(View.VISIBLE);
                    // needCreate is already false at this point, so resume() only makes the
                    // current view visible. The call is skipped when
                    // AdsUtils.wasReceiverRegistered is false.
                    if (AdsUtils.wasReceiverRegistered) {
                        resume();
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Resetting the flag lets the next resume() retry, and hiding every layout
                        // keeps a stale or empty ad off screen.
                        needCreate = true;
                        unifiedNativeAdViewLandscape.setVisibility(View.GONE);
                        unifiedNativeAdViewPortraitContainer.setVisibility(View.GONE);
                        unifiedNativeAdViewSmallPortraitContainer.setVisibility(View.GONE);
                        L.show("Native error " + errorCode);
                    }
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A clicked ad is not shown again: the next resume() loads a fresh one
                        // instead.
                        needCreate = true;
                    }
                }).build();
    }

    public void resume() {
        // While a load is running, isLoading() blocks a second request, and the view's visibility
        // is left untouched until the callback fires.
        if (needCreate){
            if (!adLoader.isLoading()) adLoader.loadAd(new AdRequest.Builder().build());
        } else currentUnifiedNativeAdView.setVisibility(View.VISIBLE);
    }
    public void pause() {
        // Only the current view is hidden; the other two keep whatever visibility the load
        // callback gave them.
        currentUnifiedNativeAdView.setVisibility(View.GONE);
    }
    public void destroy() {
        // Hides first, then releases the ad through the SDK. The null check covers a destroy()
        // that comes before any ad arrived.
        pause();
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
    }

    // Portrait screen native ad
    private void populateUnifiedPortraitAdView(Context context, UnifiedNativeAd nativeAd) {
        // Asset views are registered on every bind, so each new ad maps onto the same child views
        // of the reused layout.
        unifiedNativeAdViewPortrait.setHeadlineView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_headline));
        unifiedNativeAdViewPortrait.setBodyView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_body));
        unifiedNativeAdViewPortrait.setCallToActionView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdViewPortrait.setIconView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_app_icon));
        unifiedNativeAdViewPortrait.setPriceView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_price));
        unifiedNativeAdViewPortrait.setStarRatingView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_stars));
        unifiedNativeAdViewPortrait.setAdvertiserView(unifiedNativeAdViewPortrait.findViewById(R.id.ad_advertiser));
        unifiedNativeAdViewPortrait.setImageView(unifiedNativeAdViewPortrait.findViewById(R.id.image_view));
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        List<NativeAd.Image> images = nativeAd.getImages();
        String advertiser = nativeAd.getAdvertiser();
        String body = nativeAd.getBody();
        ImageView iconView = (ImageView) unifiedNativeAdViewPortrait.getIconView();
        // Clips the icon to the view's outline. A missing icon falls back to the big default
        // drawable, centered without cropping; a real icon is cropped to fill.
        iconView.setClipToOutline(true);
        if (nativeAd.getIcon() == null){
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setImageResource(R.drawable.ic_ad_default_icon_big);
        } else {
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ImageView mainImageView = (ImageView) unifiedNativeAdViewPortrait.getImageView();
        // Only the first image is used, and an empty list hides the whole image container.
        // getImages() must not return null, since size() is called on it.
        if (images.size() > 0) {
            unifiedNativeAdViewPortrait.findViewById(R.id.imageContainer).setVisibility(View.VISIBLE);
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        } else unifiedNativeAdViewPortrait.findViewById(R.id.imageContainer).setVisibility(View.GONE);
        // The advertiser is cut to 25 characters and shown only when non-empty.
        if (advertiser != null && !advertiser.isEmpty()) {
            ((CustomAutoFitTextView) unifiedNativeAdViewPortrait.getAdvertiserView()).setText(truncateString(advertiser, 25));
            unifiedNativeAdViewPortrait.getAdvertiserView().setVisibility(View.VISIBLE);
        } else unifiedNativeAdViewPortrait.getAdvertiserView().setVisibility(View.GONE);
        ((CustomAutoFitTextView) unifiedNativeAdViewPortrait.getHeadlineView()).setText(truncateString(nativeAd.getHeadline(), 25));
        // getHeadline() must be non-null, since truncateString() calls length() on it. An empty
        // body clears the text so the reused view does not keep the previous ad's body. The call
        // to action maps null to an empty string, then is uppercased and cut at 15, so "Install
        // now" becomes "INSTALL NOW", 11 characters and otherwise unchanged.
        if (body != null && !body.isEmpty()) {
            ((TextView) unifiedNativeAdViewPortrait.getBodyView()).setText(truncateString(body,90));
        } else ((TextView) unifiedNativeAdViewPortrait.getBodyView()).setText(null);
        ((Button)unifiedNativeAdViewPortrait.getCallToActionView()).setText(truncateString(Objects.toString(nativeAd.getCallToAction(), "").toUpperCase(),15));

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getStarRating() != null) {
            ((MaterialRatingBar)unifiedNativeAdViewPortrait.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            // The price row is shown only when the ad has a star rating. A null or empty price
            // shows the R.string.free text instead.
            unifiedNativeAdViewPortrait.findViewById(R.id.priceContainer).setVisibility(View.VISIBLE);
            String priceStr = nativeAd.getPrice();
            ((TextView)unifiedNativeAdViewPortrait.getPriceView()).setText(priceStr==null || priceStr.isEmpty()? context.getString(R.string.free) : nativeAd.getPrice());
        } else unifiedNativeAdViewPortrait.findViewById(R.id.priceContainer).setVisibility(View.GONE);

        // Called last, after every asset view is registered and filled.
        unifiedNativeAdViewPortrait.setNativeAd(nativeAd);
    }

    // LandScape screen native ad
    private void populateUnifiedLandscapeAdView(Context context, UnifiedNativeAd nativeAd) {
        // The landscape layout uses its own ids, title, installButton and icon, for the headline,
        // call to action and icon.
        unifiedNativeAdViewLandscape.setHeadlineView(unifiedNativeAdViewLandscape.findViewById(R.id.title));
        unifiedNativeAdViewLandscape.setCallToActionView(unifiedNativeAdViewLandscape.findViewById(R.id.installButton));
        unifiedNativeAdViewLandscape.setIconView(unifiedNativeAdViewLandscape.findViewById(R.id.icon));
        unifiedNativeAdViewLandscape.setBodyView(unifiedNativeAdViewLandscape.findViewById(R.id.ad_body));
        unifiedNativeAdViewLandscape.setAdvertiserView(unifiedNativeAdViewLandscape.findViewById(R.id.ad_advertiser));
        unifiedNativeAdViewLandscape.setStarRatingView(unifiedNativeAdViewLandscape.findViewById(R.id.ad_stars));
        unifiedNativeAdViewLandscape.setPriceView(unifiedNativeAdViewLandscape.findViewById(R.id.ad_price));
        NativeAd.Image icon = nativeAd.getIcon();
        // With no icon, the first main image stands in. If there are no images either, the big
        // default drawable is used below.
        if (icon == null) {
            // If there is no icon image, try locating the main image as an alternative.
            List<NativeAd.Image> images = nativeAd.getImages();
            icon = (images.size() == 0) ? null :  images.get(0);
        }
        ImageView iconView = (ImageView) unifiedNativeAdViewLandscape.getIconView();
        iconView.setClipToOutline(true);
        if (icon == null) {
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setImageResource(R.drawable.ic_ad_default_icon_big);
        } else {
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconView.setImageDrawable(icon.getDrawable());
        }
        ((CustomAutoFitTextView) (unifiedNativeAdViewLandscape.getHeadlineView())).setText(truncateString(nativeAd.getHeadline(),25));
        ((Button)unifiedNativeAdViewLandscape.getCallToActionView()).setText(truncateString(Objects.toString(nativeAd.getCallToAction(), "").toUpperCase(),15));
        // A star rating switches to app-style details: price, stars and advertiser show and the
        // body is hidden. Without a rating those three are hidden, and only a non-empty body, cut
        // at 90, is shown, so rating and body never appear together here.
        if (nativeAd.getStarRating() != null) {
            ((MaterialRatingBar)unifiedNativeAdViewLandscape.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdViewLandscape.getPriceView().setVisibility(View.VISIBLE);
            unifiedNativeAdViewLandscape.getStarRatingView().setVisibility(View.VISIBLE);
            unifiedNativeAdViewLandscape.getBodyView().setVisibility(View.GONE);
            String priceStr = nativeAd.getPrice();
            ((TextView)unifiedNativeAdViewLandscape.getPriceView()).setText(priceStr==null || priceStr.isEmpty()? context.getString(R.string.free) : nativeAd.getPrice());
            String advertiser = nativeAd.getAdvertiser();
            if (advertiser != null && !advertiser.isEmpty()) {
                ((CustomAutoFitTextView) unifiedNativeAdViewLandscape.getAdvertiserView()).setText(truncateString(advertiser,25));
                unifiedNativeAdViewLandscape.getAdvertiserView().setVisibility(View.VISIBLE);
            } else unifiedNativeAdViewLandscape.getAdvertiserView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdViewLandscape.getPriceView().setVisibility(View.GONE);
            unifiedNativeAdViewLandscape.getStarRatingView().setVisibility(View.GONE);
            unifiedNativeAdViewLandscape.getAdvertiserView().setVisibility(View.GONE);
            String body = nativeAd.getBody();
            if (body != null && !body.isEmpty()) {
                ((TextView) unifiedNativeAdViewLandscape.getBodyView()).setText(truncateString(body, 90));
                unifiedNativeAdViewLandscape.getBodyView().setVisibility(View.VISIBLE);
            } else unifiedNativeAdViewLandscape.getBodyView().setVisibility(View.GONE);
        }
        unifiedNativeAdViewLandscape.setNativeAd(nativeAd);
    }

    // Small Portrait screen native ad
    private void populateUnifiedSmallPortraitAdView(Context context, UnifiedNativeAd nativeAd) {
        unifiedNativeAdViewSmallPortrait.setIconView(unifiedNativeAdViewSmallPortrait.findViewById(R.id.icon));
        unifiedNativeAdViewSmallPortrait.setPriceView(unifiedNativeAdViewSmallPortrait.findViewById(R.id.ad_price));
        unifiedNativeAdViewSmallPortrait.setStarRatingView(unifiedNativeAdViewSmallPortrait.findViewById(R.id.ad_stars));
        unifiedNativeAdViewSmallPortrait.setCallToActionView(unifiedNativeAdViewSmallPortrait.findViewById(R.id.installButton));
        unifiedNativeAdViewSmallPortrait.setHeadlineView(unifiedNativeAdViewSmallPortrait.findViewById(R.id.title));
        unifiedNativeAdViewSmallPortrait.setImageView(unifiedNativeAdViewSmallPortrait.findViewById(R.id.backgroundImage));
        LinearLayout infoContainer = unifiedNativeAdViewSmallPortrait.findViewById(R.id.infoContainer);
        // The headline's constraint params are edited in place and reapplied below to move it
        // between the info container and the parent edges.
        ConstraintLayout.LayoutParams paramTitle =
                (ConstraintLayout.LayoutParams) unifiedNativeAdViewSmallPortrait.getHeadlineView().getLayoutParams();

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        List<NativeAd.Image> images = nativeAd.getImages();
        ImageView mainImageView = (ImageView) unifiedNativeAdViewSmallPortrait.getImageView();
        View mask = unifiedNativeAdViewSmallPortrait.findViewById(R.id.mask);
        // The first main image fills the background view, with the mask view shown over it. With
        // no image, the mask becomes INVISIBLE rather than GONE, so it keeps its place in the
        // constraint layout. The background is cleared so the previous ad's picture does not
        // linger.
        if (images.size() > 0) {
            mainImageView.setImageDrawable(images.get(0).getDrawable());
            mask.setVisibility(View.VISIBLE);
        } else {
            mainImageView.setImageDrawable(null);
            mask.setVisibility(View.INVISIBLE);
        }

        NativeAd.Image icon = nativeAd.getIcon();
        ImageView iconView = (ImageView) unifiedNativeAdViewSmallPortrait.getIconView();
        iconView.setClipToOutline(true);

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getStarRating() != null) {
            ((MaterialRatingBar)unifiedNativeAdViewSmallPortrait.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            // With a rating, price and stars show and the icon always shows, using the small
            // default drawable when missing. The headline is constrained to the info container's
            // left and right edges.
            String priceStr = nativeAd.getPrice();
            ((TextView)unifiedNativeAdViewSmallPortrait.getPriceView()).setText(priceStr==null || priceStr.isEmpty()? context.getString(R.string.free) : nativeAd.getPrice());
            unifiedNativeAdViewSmallPortrait.findViewById(R.id.priceContainer).setVisibility(View.VISIBLE);
            if (icon == null){
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconView.setImageResource(R.drawable.ic_ad_default_icon_small);
            } else {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconView.setImageDrawable(icon.getDrawable());
            }
            infoContainer.setVisibility(View.VISIBLE);
            paramTitle.leftToLeft = infoContainer.getId();
            paramTitle.rightToRight = infoContainer.getId();
            unifiedNativeAdViewSmallPortrait.getHeadlineView().setLayoutParams(paramTitle);
        } else {
            unifiedNativeAdViewSmallPortrait.findViewById(R.id.priceContainer).setVisibility(View.GONE);
            // Without a rating the headline spans the parent, and the info container shows only if
            // there is an icon to put in it.
            paramTitle.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            paramTitle.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            unifiedNativeAdViewSmallPortrait.getHeadlineView().setLayoutParams(paramTitle);
            if (icon == null){
                infoContainer.setVisibility(View.GONE);
            } else {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconView.setImageDrawable(icon.getDrawable());
                infoContainer.setVisibility(View.VISIBLE);
            }
        }
        ((TextView) (unifiedNativeAdViewSmallPortrait.getHeadlineView())).setText(truncateString(nativeAd.getHeadline(),50));
        ((CustomAutoFitTextView) unifiedNativeAdViewSmallPortrait.getCallToActionView()).setText(truncateString(Objects.toString(nativeAd.getCallToAction(), ""),15));
        // Unlike the other two layouts, the headline here is cut at 50 and the call to action is
        // not uppercased.
        unifiedNativeAdViewSmallPortrait.setNativeAd(nativeAd);
    }
    /**
     * Cuts to maxLength characters and appends an ellipsis. For example, a 30-character
     * headline with a limit of 25 becomes 25 characters plus "…", 26 in all. Strings at or under
     * the limit are returned unchanged. stringToFormat must not be null, since length() is called
     * on it.
     */
    private String truncateString(String stringToFormat, int maxLength) {
        if (stringToFormat.length() > maxLength){
            return stringToFormat.substring(0, maxLength) + "\u2026";
        } else return stringToFormat;
    }
    // 0 - landscape, 1 - portrait, anything else - small portrait
    public void setUnifiedType(int orientationType) {
        // Only changes which view later calls act on and alters no visibility. A pause() after the
        // switch hides only the newly chosen view, so the previously chosen one keeps its
        // visibility.
        switch (orientationType) {
            case AdsUtils.NATIVE_TYPE_LANDSCAPE:
                currentUnifiedNativeAdView = unifiedNativeAdViewLandscape;
                break;
            case AdsUtils.NATIVE_TYPE_PORTRAIT:
                currentUnifiedNativeAdView = unifiedNativeAdViewPortraitContainer;
                break;
            default: currentUnifiedNativeAdView = unifiedNativeAdViewSmallPortraitContainer;
        }
    }

    public View getUnifiedNativeAdView() {
        // A view can have only one parent, so it is removed from its old one first; otherwise
        // adding it to a new container would throw IllegalStateException. The parent is assumed to
        // be a ViewGroup, as the cast requires.
        ViewParent parent = currentUnifiedNativeAdView.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(currentUnifiedNativeAdView);
        }
        return currentUnifiedNativeAdView;
    }
}
