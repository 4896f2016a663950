/*
 * Loads one full-screen video ad at a time through the TTAdSdk ad manager and reports readiness to
 * one registered InterstitialInterface listener. The nested InterstitialAd holds the shared state:
 * needLoad blocks overlapping requests, and an ad is showable only after the load callback has
 * stored it and the cached callback has set the flag. A caller registers through
 * getResponseStatus, waits for RESPONSE_OK, then calls showInterstitial. Closing the ad or a load
 * error resets the state, so the next getResponseStatus or internetSuccessful starts a new load.
 */
package com.peldatec.chinascanandtranslate.utils.ads.loaders

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.InterstitialInterface
import darthkilersprojects.com.log.L

class InterstitialAdLoader(val context: Context) {

    /**
     * Built once and reused for every load request made by this loader.
     */
    private val adSlot: AdSlot = AdSlot.Builder()
        .setCodeId("YOUR_INTERSTITIAL_CODE_ID")
        .build()

    private var interstitialInterface: InterstitialInterface? = null
    internal val interstitialAd = InterstitialAd()

    /*
    закидываем load после восстановления интернет-соединения, если требуется загрузка
     */
    fun internetSuccessful() {
        // needLoad starts true and is true again after any reset; it is false while a request is
        // in flight or an ad is held, so a restored connection loads only when nothing is pending.
        if (interstitialAd.needLoad)
            loadInterstitial()
    }


    /*
    Получить статус через InterstitialInterface
     */
    fun getResponseStatus(interstitialInterface: InterstitialInterface) {
        // Replaces any earlier listener, so only the latest one receives the next response.
        this.interstitialInterface = interstitialInterface

        // When the receiver is not registered, nothing is loaded or reported here; the stored
        // listener waits for a later response, for example from a load started by
        // internetSuccessful.
        if (AdsUtils.wasReceiverRegistered) {
            if (interstitialAd.needLoad)
                loadInterstitial()
            else if (interstitialAd.canShowInterstitial())
                sendInterfaceResponse(InterstitialInterface.RESPONSE_OK)
        }
    }


    /*
    Показать рекламу если получили ОК статус
     */
    fun showInterstitial(activity: Activity) {

        // Guards the !! below, because both the ad object and the cached flag must be set.
        if (!interstitialAd.canShowInterstitial())
            throw RuntimeException("Вызвать showInterstitial только после того как получили InterstitialInterface.RESPONSE_OK")

        // The state is not reset here but in onAdClose, so canShowInterstitial stays true until
        // the ad is closed.
        interstitialAd.fullScreenVideoAd!!.showFullScreenVideoAd(activity)
    }



    /*
    Сделать запрос на загрузку интерстициальной рекламы
    */
    private fun loadInterstitial() {
        // блокируем повторную загрузку, пока идёт текущая
        interstitialAd.needLoad = false

        val adNative = TTAdSdk.getAdManager().createAdNative(context)
        adNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String) {
                L.show("InterstitialAdLoader", "loadInterstitial onError: $message ($code)")
                // The reset sets needLoad back to true, so the next getResponseStatus or
                // internetSuccessful retries the load.
                interstitialAd.resetDataToDefault()

                //передать данные в InterstitialInterface если есть
                var type = InterstitialInterface.RESPONSE_ERROR
                // Codes 601 and 602 are reported as no internet, every other error code as an error.
                if (code == 601 || code == 602) type = InterstitialInterface.RESPONSE_NO_INTERNET
                sendInterfaceResponse(type)
            }

            override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd) {
                L.show("InterstitialAdLoader", "onFullScreenVideoAdLoad")
                // Storing the ad alone does not make it showable, because canShowInterstitial also
                // needs the cached flag; no response is sent here.
                interstitialAd.onFullScreenVideoAdLoad(ttFullScreenVideoAd)

                //set display callback
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {}
                    override fun onAdVideoBarClick() {}
                    // Clears the shown ad and re-arms needLoad, so the next request loads a fresh
                    // ad.
                    override fun onAdClose() {interstitialAd.resetDataToDefault()}
                    override fun onVideoComplete() {}
                    override fun onSkippedVideo() {}
                })
            }

            override fun onFullScreenVideoCached() {
                L.show("InterstitialAdLoader", "onFullScreenVideoCached")
                interstitialAd.onFullScreenVideoCached()

                // If no listener is registered at this moment, the ready state stays and the next
                // getResponseStatus answers RESPONSE_OK at once.
                sendInterfaceResponse(InterstitialInterface.RESPONSE_OK)
            }

        })
    }



    internal fun sendInterfaceResponse(response: Int) {
        // Each registration gets at most one response, because the listener is cleared right after
        // it is called.
        if (interstitialInterface != null) {
            interstitialInterface!!.interstitialResponse(response)
            removeCallback()
        }
    }

    /*
    Удаление колбека
     */
    fun removeCallback() {
        interstitialInterface = null
    }


    /*
    Класс с данными об интерстициальной рекламе
     */
    class InterstitialAd {
        var fullScreenVideoAd: TTFullScreenVideoAd? = null
        private var isFullScreenVideoCached = false
        var needLoad = true

        fun onFullScreenVideoCached() {
            isFullScreenVideoCached = true
        }

        fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd) {
            fullScreenVideoAd = ttFullScreenVideoAd
        }

        fun canShowInterstitial(): Boolean {
            // For example, after onFullScreenVideoAdLoad but before onFullScreenVideoCached, the
            // ad is non-null but the flag is false, so this returns false.
            return fullScreenVideoAd != null && isFullScreenVideoCached
        }

        fun resetDataToDefault() {
            isFullScreenVideoCached = false
            fullScreenVideoAd = null
            needLoad = true
        }
    }

}
