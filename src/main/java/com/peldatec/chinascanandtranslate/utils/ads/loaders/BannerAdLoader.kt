/*
 * Loads an express banner through TTAdSdk and hosts the rendered view in one FrameLayout that
 * callers attach. getAdView detaches the frame, stores the DislikeInterface and flags a load;
 * resume performs any flagged load, so it must follow getAdView. Errors, failed renders and clicks
 * set needLoad again so the next resume fetches a fresh ad, while a dislike choice reloads at
 * once. lastAd holds the shown ad so it can be released before each new load.
 */
package com.peldatec.chinascanandtranslate.utils.ads.loaders

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import darthkilersprojects.com.log.L

class BannerAdLoader(val context: Context) {

    /**
     * The frame outlives individual ads, which are added to and removed from it.
     */
    internal val adView = FrameLayout(context)
    internal var lastAd: TTNativeExpressAd? = null

    var needLoad: Boolean = false

    private var mAdPreloader: AdView? = null

    init {
        adView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }

    fun getAdView(dislikeInterface: DislikeInterface): FrameLayout {
        // A view can have only one parent, so the frame leaves any previous parent before being
        // handed out again.
        removeFromParent()
        this.dislikeInterface = dislikeInterface
        needLoad = true
        return adView
    }

    fun resume() {
        if (needLoad) loadAd()
        adView.visibility = View.VISIBLE
    }

    fun pause() {
        // Only hides the frame; the ad stays loaded and needLoad is untouched.
        adView.visibility = View.GONE
    }

    private fun removeFromParent() {
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }
    }

    fun destroy() {
        removeFromParent()
        destroyAd()
    }

    private fun destroyAd() {
        // Does nothing before an ad has rendered; inside apply, destroy() resolves to the ad's own
        // destroy.
        lastAd?.apply {
            adView.removeAllViews()
            destroy()
            lastAd = null
        }
    }

    internal var dislikeInterface: DislikeInterface? = null

    internal fun loadAd() {
        // The flag is cleared first so a later resume does not start a second load, and the
        // previous ad is released before requesting another.
        needLoad = false
        destroyAd()
        val adNative = TTAdSdk.getAdManager().createAdNative(context)
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_BANNER_CODE_ID")
            .setExpressViewAcceptedSize(320f, 50f)
            .build()
        adNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                L.show(TAG, "loadAd onError: $message ($code)")
                // Every failure path sets needLoad again, so the next resume retries.
                needLoad = true
            }

            override fun onNativeExpressAdLoad(bannerAds: MutableList<TTNativeExpressAd>?) {
                if (bannerAds.isNullOrEmpty()) {
                    L.show(TAG, "onNativeExpressAdLoad error: bannerAds is null (${bannerAds == null})")
                    needLoad = true
                    return
                }

                // Only the first returned ad is used; its view joins the frame in onRenderSuccess,
                // after render() below.
                bannerAds[0].setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(bannerView: View, type: Int) {
                        needLoad = true
                    }

                    override fun onAdShow(bannerView: View, type: Int) {}

                    override fun onRenderFail(bannerView: View, msg: String, code: Int) {
                        L.show(TAG, "onRenderFail error: $msg ($code)")
                        needLoad = true
                    }

                    override fun onRenderSuccess(bannerView: View, width: Float, height: Float) {
                        adView.addView(bannerView)
                        lastAd = bannerAds[0]
                        // The dislike dialog needs an Activity from the interface stored by
                        // getAdView; without one no dislike callback is set.
                        dislikeInterface?.let {
                            lastAd?.setDislikeCallback(it.activity,
                                dislikeInteractionCallback
                            )
                        }
                        L.show(TAG, "onRenderSuccess: $width x $height")
                    }

                })
                bannerAds[0].render()
            }

        })
    }

    /**
     * Choosing a dislike reason loads a new ad at once; loadAd destroys the disliked one first.
     */
    val dislikeInteractionCallback: TTAdDislike.DislikeInteractionCallback = object : TTAdDislike.DislikeInteractionCallback {
        override fun onShow() {}

        override fun onSelected(position: Int, value: String?, enforce: Boolean) {
            loadAd()
        }

        override fun onCancel() {}
    }

    private inner class BannerAdListener : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            needLoad = false
            if (AdsUtils.wasReceiverRegistered) {
                resume()
            }
        }

        /** Called when a click on the ad leaves the app.  */
        override fun onAdLeftApplication() {
            super.onAdLeftApplication()
            needLoad = true
            mAdPreloader!!.loadAd(AdRequest.Builder().build())
        }

        /** Called when an ad request failed.  */
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            L.show("Banner error: $errorCode")
            needLoad = true
        }
    }

    /**
     * Supplies the Activity for the ad's dislike dialog.
     */
    interface DislikeInterface {
        val activity: Activity
    }

    companion object {
        private const val TAG = "BannerAdLoader"
    }

}
