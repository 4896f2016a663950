/*
 * Runnable that adds one view to a BannerAdLoader's frame, then logs.
 */
package com.peldatec.chinascanandtranslate.utils.ads.loaders

import android.view.View
import darthkilersprojects.com.log.L

internal class AdViewAdder(private val loader: BannerAdLoader, private val view: View): Runnable {
    override fun run() {
        loader.adView.addView(view)
        L.show("Adaugat")
    }
}
