/*
 * Dislike handler tied to one BannerAdLoader: picking a reason empties its frame, logs and asks
 * the loader for a new ad; show and cancel do nothing.
 */
package com.peldatec.chinascanandtranslate.utils.ads.loaders

import com.bytedance.sdk.openadsdk.TTAdDislike
import darthkilersprojects.com.log.L

class BannerDislikeCallback(private val loader: BannerAdLoader): TTAdDislike.DislikeInteractionCallback {
    override fun onShow() {

    }

    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        loader.adView.removeAllViews()
        L.show("Dislike!!!!!!!!!!!!")
        loader.loadAd()
    }

    override fun onCancel() {

    }
}
