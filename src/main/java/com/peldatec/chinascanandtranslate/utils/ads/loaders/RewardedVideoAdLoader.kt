/*
 * Loads one rewarded video ad at a time through TTAdSdk, reports readiness to one registered
 * RewardedVideoInterface listener, and stores in SharedPreferences the time a reward was verified.
 * The nested RewardVideoAd holds the shared state: needLoad blocks overlapping requests, and the
 * ad is showable only once both the load and cached callbacks have run. The caller calls
 * getResponseStatus, waits for RESPONSE_OK, then calls showRewardedVideo. Closing the ad or a load
 * error resets the state, so resume or the next getResponseStatus loads again. The last reward
 * time is kept as epoch milliseconds under one preference key.
 */
package com.peldatec.chinascanandtranslate.utils.ads.loaders

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.RewardedVideoInterface
import darthkilersprojects.com.log.L

class RewardedVideoAdLoader(val context: Context) {

    internal var rewardVideoAd = RewardVideoAd()

    private val adSlot: AdSlot = AdSlot.Builder()
        .setCodeId("YOUR_REWARD_VIDEO_CODE_ID")
        .build()

    private var rewardedVideoInterface: RewardedVideoInterface? = null
    /**
     * The type is nullable, but the value is assigned at construction and every later use
     * dereferences it with !!.
     */
    private val sharedPreferences: SharedPreferences? = context.getSharedPreferences("ads_shared_preferences", Context.MODE_PRIVATE)


    /*
    закидываем load на RESUME, если требуется загрузка
     */
    fun resume() {
        // Loads only when nothing is held or in flight, so repeated resumes do not start
        // overlapping requests.
        if (rewardVideoAd.needLoad) {
            loadRewardVideo()
        }
    }

    /*
    Получить статус через RewardedVideoInterface
     */
    fun getResponseStatus(rewardedVideoInterface: RewardedVideoInterface?) {
        // A null argument clears the listener; unlike the interstitial loader, no receiver check
        // gates the load here.
        this.rewardedVideoInterface = rewardedVideoInterface

        if (rewardVideoAd.needLoad)
            loadRewardVideo()
        else if (rewardVideoAd.canShowRewardVideo())
            sendInterfaceResponse(RewardedVideoInterface.RESPONSE_OK)
    }


    /*
    Показать видео если получили ОК статус
     */
    fun showRewardedVideo(activity: Activity) {
        // Guards the !! below, because both the ad object and the cached flag must be set.
        if (!rewardVideoAd.canShowRewardVideo()) {
            throw RuntimeException("Вызвать showRewardedVideo только после того как получили RewardedVideoInterface.RESPONSE_OK")
        }

        // The state is reset only in onAdClose, so until the ad is closed another call would pass
        // the check again.
        rewardVideoAd.rewardVideoAd!!.showRewardVideoAd(activity)
    }


    /*
    Вызывается при событии Rewarded
     */
    fun onRewarded() {
        val editor = sharedPreferences!!.edit()
        // Stored as epoch milliseconds; apply writes to disk in the background, but
        // getTimeOfLastRewardedVideo sees the new value at once.
        editor.putLong("time_of_last_rewarded_video", System.currentTimeMillis())
        editor.apply()
    }

    fun getTimeOfLastRewardedVideo(): Long {
        // Returns 0 when no reward was ever verified, so currentTimeMillis minus this value equals
        // the full current epoch time.
        return sharedPreferences!!.getLong("time_of_last_rewarded_video", 0)
    }


    /*
    Сделать запрос на загрузку видео с вознаграждением
     */
    private fun loadRewardVideo() {
        // блокируем повторную загрузку, пока идёт текущая
        rewardVideoAd.needLoad = false

        val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        adNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {

            override fun onError(code: Int, message: String) {
                L.show("RewardedVideoAdLoader", "loadRewardVideo onError: $message ($code)")
                // The reset sets needLoad back to true, so resume or the next getResponseStatus
                // retries the load.
                rewardVideoAd.resetDataToDefault()

                //передать данные в RewardedVideoInterface если есть
                var type = RewardedVideoInterface.RESPONSE_ERROR
                // Codes 601 and 602 are reported as no internet, every other error code as an error.
                if (code == 601 || code == 602) type = RewardedVideoInterface.RESPONSE_NO_INTERNET
                sendInterfaceResponse(type)
            }

            override fun onRewardVideoCached() {
                L.show("RewardedVideoAdLoader", "onRewardVideoCached")
                rewardVideoAd.onRewardVideoCached()

                // If no listener is registered now, the ready state stays and the next
                // getResponseStatus answers RESPONSE_OK at once.
                sendInterfaceResponse(RewardedVideoInterface.RESPONSE_OK)
            }

            override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
                L.show("RewardedVideoAdLoader", "onRewardVideoAdLoad")
                // The ad is not showable yet, because canShowRewardVideo also needs the cached
                // flag.
                rewardVideoAd.onRewardVideoAdLoad(ttRewardVideoAd)


                //set display callback
                ttRewardVideoAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {

                    override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String,
                            errorCode: Int,
                            errorMsg: String
                        ) {
                        // Only verified rewards update the stored time; the amount, name,
                        // errorCode and errorMsg are not used.
                        if (rewardVerify) {
                            //награда подтверждена - сохранить время последнего просмотра
                            onRewarded()
                        }
                    }

                    override fun onAdVideoBarClick() {}
                    // Clears the shown ad and re-arms needLoad, so the next request loads a fresh
                    // video.
                    override fun onAdClose() {rewardVideoAd.resetDataToDefault()}
                    override fun onVideoComplete() {}
                    override fun onVideoError() {}
                    override fun onAdShow() {}
                    override fun onSkippedVideo() {}
                })
            }
        })
    }

    internal fun sendInterfaceResponse(response: Int) {
        // Each registration gets at most one response, because the listener is cleared right after
        // it is called.
        if (rewardedVideoInterface != null) {
            rewardedVideoInterface!!.rewardedVideoResponse(response)
            removeCallback()
        }
    }

    fun removeCallback() {
        rewardedVideoInterface = null
    }


    /*
    Класс с данными о видео с вознаграждением
     */
    class RewardVideoAd {
        var rewardVideoAd: TTRewardVideoAd? = null
        private var isVideoCached = false
        var needLoad = true

        fun onRewardVideoCached() {
            isVideoCached = true
        }

        fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
            rewardVideoAd = ad
        }

        fun canShowRewardVideo(): Boolean {
            // For example, after onRewardVideoAdLoad but before onRewardVideoCached, the ad is
            // non-null but the flag is false, so this returns false.
            return rewardVideoAd != null && isVideoCached
        }

        fun resetDataToDefault() {
            isVideoCached = false
            rewardVideoAd = null
            needLoad = true
        }
    }

}
