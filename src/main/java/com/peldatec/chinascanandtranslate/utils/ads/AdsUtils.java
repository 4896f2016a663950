/*
 * Keeps one shared ad controller that starts two ad SDKs and owns one loader per ad format:
 * rewarded video, banner, native and interstitial. initAdsUtils builds the instance. onResume
 * registers a broadcast receiver, but only once the TT SDK reports success; before that it sets a
 * flag that the SDK's success callback uses to call onResume again. Each broadcast resumes the
 * loader for whichever of banner or native mode is active while the network is up. onPause and
 * onDestroy undo this, and onDestroy clears the instance. The static reward-time helpers read and
 * write shared preferences when no instance exists.
 */
package com.peldatec.chinascanandtranslate.utils.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.InterstitialInterface;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.RewardedVideoInterface;
import com.peldatec.chinascanandtranslate.utils.ads.loaders.BannerAdLoader;
import com.peldatec.chinascanandtranslate.utils.ads.loaders.InterstitialAdLoader;
import com.peldatec.chinascanandtranslate.utils.ads.loaders.NativeAdLoader;
import com.peldatec.chinascanandtranslate.utils.ads.loaders.RewardedVideoAdLoader;
import com.google.android.gms.ads.MobileAds;

public class AdsUtils {

    /**
     * Layout types that callers pass to switchToNativeMode, which hands them to
     * NativeAdLoader.setUnifiedType.
     */
    public static final int NATIVE_TYPE_LANDSCAPE = 0, NATIVE_TYPE_PORTRAIT = 1, NATIVE_TYPE_SMALL_PORTRAIT = 2;
    /**
     * Static, so it outlives an instance. onResume sets it and onPause clears it, which keeps
     * registerReceiver from running twice. The mode switches also check it to decide whether to
     * pause or resume loaders now or only change the flags.
     */
    public static boolean wasReceiverRegistered = false;

    private final IntentFilter filter;
    private RewardedVideoAdLoader mRewardedVideoAdLoader;
    private final BannerAdLoader mBannerAdLoader;
    private final NativeAdLoader mNativeAdLoader;
    private final InterstitialAdLoader mInterstitialAdLoader;

    private BroadcastReceiver mBroadcastReceiver;

    private final boolean isRewardedMode = true;
    /**
     * Banner and native mode are never on together: each switch method sets its own flag and
     * clears the other, and disableBannerAndNativeMode clears both.
     */
    private boolean isBannerMode, isNativeMode, isInterstitialMode;

    //AdsUtils instance
    private static AdsUtils instance;
    /**
     * Static, so a listener can be set before any instance exists. It is told true on initAdsUtils
     * and false on onDestroy.
     */
    private static AdsInterface adsInterface;

    /**
     * Set when onResume arrives before the TT SDK has started. The init success callback then
     * calls onResume again. onPause clears it so a paused screen is not registered late.
     */
    private boolean needCallOnResume = false;

    private AdsUtils(final Context context) {
        MobileAds.initialize(context);
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("5107936")
                .useTextureView(false)
                .appName(context.getPackageName())
                .supportMultiProcess(false)
                .titleBarTheme(1)
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // Calls onResume again with the constructor's context, because the earlier call
                // found the SDK not yet started and did not register.
                if(needCallOnResume) {
                    needCallOnResume = false;
                    onResume(context);
                }
            }

            @Override
            public void fail(int code, String message) {

            }
        });

        // Both a connectivity change and a configuration change trigger the receiver, and it acts
        // only when Utils.isNetworkActive reports a connection.
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Banner and native are checked with else-if, so at most one of them resumes. The
                // interstitial loader is told only in interstitial mode, and the rewarded loader
                // resumes on every broadcast while the network is up.
                if (Utils.isNetworkActive(context)) {
                    if (isBannerMode) mBannerAdLoader.resume();
                    else if (isNativeMode) mNativeAdLoader.resume();
                    if (isInterstitialMode) mInterstitialAdLoader.internetSuccessful();
                    mRewardedVideoAdLoader.resume();
                }
            }
        };
        mRewardedVideoAdLoader = new RewardedVideoAdLoader(context);
        mBannerAdLoader = new BannerAdLoader(context);
        mNativeAdLoader = new NativeAdLoader(context);
        mInterstitialAdLoader = new InterstitialAdLoader(context);
    }

    /**
     * Synchronized with onPause so that the registration flag and the actual receiver registration
     * change together.
     */
    synchronized public void onResume(Context context) {
        if (TTAdSdk.isInitSuccess()) {
            if (!wasReceiverRegistered) {
                wasReceiverRegistered = true;
                context.registerReceiver(mBroadcastReceiver, filter);
            }
        } else {
            needCallOnResume = true;
        }
    }

    /**
     * While paused (receiver not registered) only the flags change, and the receiver resumes the
     * banner loader on its next broadcast after onResume. A repeat call returns early.
     */
    public void switchToBannerMode(Context context) {
        if (isBannerMode) return;
        isBannerMode = true;
        if (wasReceiverRegistered) {
            if (isNativeMode) mNativeAdLoader.pause();
            if (Utils.isNetworkActive(context)) {
                mBannerAdLoader.resume();
            }
        }
        isNativeMode = false;
    }

    /**
     * Has no early return, so calling it again with another type updates the layout type and
     * resumes the native loader again.
     */
    public void switchToNativeMode(Context context, int type) {
        mNativeAdLoader.setUnifiedType(type);
        isNativeMode = true;
        if (wasReceiverRegistered) {
            if (isBannerMode) mBannerAdLoader.pause();
            if (Utils.isNetworkActive(context)) {
                mNativeAdLoader.resume();
            }
        }
        isBannerMode = false;
    }

    /**
     * Loaders are paused only while registered, because onPause has already paused them otherwise.
     */
    public void disableBannerAndNativeMode() {
        if (wasReceiverRegistered) {
            if (isBannerMode) mBannerAdLoader.pause();
            else if (isNativeMode) mNativeAdLoader.pause();
        }
        isBannerMode = false;
        isNativeMode = false;
    }

    public FrameLayout getBannerView(BannerAdLoader.DislikeInterface callback) {
        return mBannerAdLoader.getAdView(callback);
    }

    public View getNativeView() {
        return mNativeAdLoader.getUnifiedNativeAdView();
    }

    public void showRewardedVideo(Activity activity) {
        mRewardedVideoAdLoader.showRewardedVideo(activity);
    }

    public void showInterstitial(Activity activity) {
        mInterstitialAdLoader.showInterstitial(activity);
    }

    /**
     * With no rewarded loader the caller gets RESPONSE_ERROR.
     */
    public void getRewardedVideoStatusResponse(RewardedVideoInterface response) {
        if (mRewardedVideoAdLoader != null) mRewardedVideoAdLoader.getResponseStatus(response);
        else response.rewardedVideoResponse(RewardedVideoInterface.RESPONSE_ERROR);
    }

    public void getInterstitialStatusResponse(InterstitialInterface response) {
        mInterstitialAdLoader.getResponseStatus(response);
    }

    /**
     * Only the rewarded and interstitial loaders hold callbacks here; the banner and native
     * loaders are left alone.
     */
    public void removeAdsCallbacks() {
        if (mRewardedVideoAdLoader != null) mRewardedVideoAdLoader.removeCallback();
        mInterstitialAdLoader.removeCallback();
    }

    /**
     * Asks the loader when an instance exists. Otherwise it reads the same preference key that
     * setForceTimeVideoRewarded writes, and returns 0 if the key was never stored.
     */
    public static long getTimeOfLastRewardedVideo(Context context) {
        if (isEnable() && getInstance().mRewardedVideoAdLoader != null)
            return getInstance().mRewardedVideoAdLoader.getTimeOfLastRewardedVideo();
        else {
            SharedPreferences preferences = context.getSharedPreferences("ads_shared_preferences", Context.MODE_PRIVATE);
            return preferences.getLong("time_of_last_rewarded_video", 0);
        }
    }

    /**
     * Marks a reward as just earned: through the loader's onRewarded when an instance exists,
     * otherwise by saving System.currentTimeMillis() under the key that getTimeOfLastRewardedVideo
     * reads.
     */
    public static void setForceTimeVideoRewarded(Context context) {
        if (isEnable() && getInstance().mRewardedVideoAdLoader != null)
            getInstance().mRewardedVideoAdLoader.onRewarded();
        else {
            SharedPreferences sPref = context.getSharedPreferences("ads_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putLong("time_of_last_rewarded_video", System.currentTimeMillis());
            ed.apply();
        }
    }

    synchronized public void onPause(Context context) {
        if (wasReceiverRegistered) {
            wasReceiverRegistered = false;
            try {
                // unregisterReceiver throws if this context did not register the receiver. The
                // catch lets onPause carry on to pause the loaders and remove callbacks.
                context.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
            }
            if (isBannerMode) mBannerAdLoader.pause();
            else if (isNativeMode) mNativeAdLoader.pause();
        }
        removeAdsCallbacks();
        // Cleared so that an SDK init that finishes after the pause does not register the
        // receiver.
        needCallOnResume = false;
    }

    /**
     * The listener is told false first. onPause then unregisters and pauses, the banner and native
     * loaders are destroyed, and clearing the instance makes isEnable return false, so the static
     * reward helpers fall back to preferences.
     */
    public void onDestroy(Context context) {
        if (adsInterface != null) adsInterface.adWasInitializedOrRemoved(false);
        onPause(context);
        mBannerAdLoader.destroy();
        mNativeAdLoader.destroy();
        mBroadcastReceiver = null;
        instance = null;
    }

    public boolean isInterstitialMode() {
        return isInterstitialMode;
    }

    public static void setAdsInterface(AdsInterface adsInterface) {
        AdsUtils.adsInterface = adsInterface;
    }

    /**
     * Method allows to know if AdsUtils was Initialized
     *
     * @return true if AdsUtils was initialized, false otherwise
     */
    public static boolean isEnable() {
        return instance != null;
    }

    /**
     * Method allows to initialize AdsUtils
     *
     * @param context    context
     * @param isInterstitialMode whether interstitial ads are loaded
     */
    public static void initAdsUtils(Context context, boolean isInterstitialMode) {
        // The interstitial flag is set after the constructor returns; the receiver reads it when
        // each broadcast arrives.
        instance = new AdsUtils(context);
        instance.isInterstitialMode = isInterstitialMode;
        if (adsInterface != null) adsInterface.adWasInitializedOrRemoved(true);
    }

    public static AdsUtils getInstance() {
        return instance;
    }

}
