/*
 * Shows the settings list in a bouncing recycler view with dividers, hosts one banner ad, and sets
 * the speech locale from a string resource. onAttach stores the context that onCreateView and
 * onViewCreated rely on, so it must come first. Each onResume retitles the host menu, shows the
 * banner at once if AdsUtils is enabled or else registers the fragment as its AdsInterface, and
 * refreshes rows if premium status changed. onPause undoes this: it stops speech, dismisses
 * alerts, unregisters from AdsUtils and pauses ads.
 */
package com.peldatec.chinascanandtranslate.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.peldatec.bouncerecyclerview.BounceRecyclerView
import com.peldatec.chinascanandtranslate.R
import com.peldatec.chinascanandtranslate.interfaces.ChangeMenuListener
import com.peldatec.chinascanandtranslate.interfaces.OnBackPressedInterface
import com.peldatec.chinascanandtranslate.newsettings.SettingsClickPerformer
import com.peldatec.chinascanandtranslate.newsettings.SettingsFragmentAdapter
import com.peldatec.chinascanandtranslate.newsettings.SettingsList
import com.peldatec.chinascanandtranslate.utils.AlertUtils
import com.peldatec.chinascanandtranslate.utils.DarthkilerItemDecorator
import com.peldatec.chinascanandtranslate.utils.VoiceOutput
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface
import com.peldatec.chinascanandtranslate.utils.ads.loaders.BannerAdLoader

import java.util.Locale

class SettingsFragment : Fragment(), OnBackPressedInterface, AdsInterface {

    /**
     * Set in onAttach; the host must be an AppCompatActivity implementing ChangeMenuListener,
     * since both casts below throw otherwise.
     */
    private lateinit var  activityContext: Context

    private lateinit var adContainer: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the fragment manager attaches the returned view itself.
        return View.inflate(activityContext, R.layout.fragment_settings, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<BounceRecyclerView>(R.id.settings_fragment_recycler_view).apply {
            adapter = SettingsFragmentAdapter(activityContext, SettingsClickPerformer(activityContext as AppCompatActivity))
        }

        // Must be assigned before onResume, because adWasInitializedOrRemoved reads it from there.
        adContainer = view.findViewById<FrameLayout>(R.id.adContainer)

        requireView().findViewById<BounceRecyclerView>(R.id.settings_fragment_recycler_view).addItemDecoration(DarthkilerItemDecorator(activityContext).apply { mDivider = ContextCompat.getDrawable(activityContext, R.drawable.settings_divider) })

        // The string resource is parsed as a language tag to pick the text-to-speech locale.
        VoiceOutput.getInstance(context).setLocale(Locale.forLanguageTag(getString(R.string.appNameCode)))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    override fun onResume() {
        super.onResume()
        (context as ChangeMenuListener).changeMenu(getString(R.string.settings),0)

        if (AdsUtils.isEnable()) {
            adWasInitializedOrRemoved(true)
        } else {
            AdsUtils.setAdsInterface(this)
        }

        updatePremiumStatus()
    }

    fun updatePremiumStatus() {
        // Rebinds the whole list only when SettingsList reports that premium status changed, not
        // on every resume.
        if (SettingsList.updateIfPremiumWasChanged(context))
            requireView().findViewById<BounceRecyclerView>(R.id.settings_fragment_recycler_view)?.adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()

        VoiceOutput.stopTextToSpeech()
        AlertUtils.dismissAlerts()

        // Unregistering here stops ad callbacks from reaching the fragment while it is paused.
        AdsUtils.setAdsInterface(null)

        if (AdsUtils.isEnable()) {
            AdsUtils.getInstance().onPause(activityContext.applicationContext)
        }
    }

    override fun onBack() = OnBackPressedInterface.CLOSE_FRAGMENT

    override fun adWasInitializedOrRemoved(initialized: Boolean) {
        if (initialized) {
            AdsUtils.getInstance().let { adsUtils ->
                adsUtils.switchToBannerMode(context)
                // This method runs on every resume with ads enabled, so the check keeps the
                // container to a single banner.
                if (adContainer.childCount == 0) {
                    adContainer.addView(
                        adsUtils.getBannerView(
                            object : BannerAdLoader.DislikeInterface {
                                // The getter calls requireActivity on each read, so it throws if
                                // the fragment is detached at that moment.
                                override val activity: Activity
                                    get() = requireActivity()
                            }
                        )
                    )
                }

                // Pairs with the onPause call in onPause, resuming ads each time the banner path
                // runs.
                adsUtils.onResume(activityContext.applicationContext)
            }
        }
    }
}
