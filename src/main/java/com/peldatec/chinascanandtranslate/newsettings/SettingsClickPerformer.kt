/*
 * Carries out what the settings screen rows do when tapped or slid. Each row type maps to one
 * action: opening another activity, showing a dialog or bottom sheet, starting an email chooser,
 * or writing a preference. Rows backed by preferences update two things: the stored value through
 * SharedPreferencesUtils and the matching in-memory item in the SettingsList singleton, so the
 * list shows the new state without being rebuilt. The border color row works through a custom
 * alert. Its OK runnable saves the choice and refreshes the adapter. Every action depends on the
 * host activity for its strings, its fragment manager and its activity launches.
 */
package com.peldatec.chinascanandtranslate.newsettings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.peldatec.chinascanandtranslate.R
import com.peldatec.chinascanandtranslate.activities.Help
import com.peldatec.chinascanandtranslate.activities.banner.SubscriptionBannerActivity
import com.peldatec.chinascanandtranslate.customview.IconView
import com.peldatec.chinascanandtranslate.fragments.OptionsBottomSheetFragment
import com.peldatec.chinascanandtranslate.interfaces.SettingsClickListener
import com.peldatec.chinascanandtranslate.utils.AlertUtils
import com.peldatec.chinascanandtranslate.utils.EventsUtils
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils
import com.peldatec.chinascanandtranslate.utils.Utils
import com.peldatec.chinascanandtranslate.utils.VoiceOutput
import com.peldatec.chinascanandtranslate.utils.purchase.LoginActivity
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus

import peldatec.com.hint.TipsSharedPreferencesUtils

/**
 * Uses the hosting activity as both the Context and the launcher for activities and fragments, so
 * it must be built with an activity that is still alive.
 */
class SettingsClickPerformer(private val context: AppCompatActivity) : SettingsClickListener {

    /**
     * Tap dispatch. Types not listed here, such as the slider rows, do nothing on tap; sliders are
     * handled by changeProgress instead.
     */
    override fun click(type: SettingsItem.SettingsType, adapter: SettingsFragmentAdapter) {
        when (type) {
            SettingsItem.SettingsType.PREMIUM -> getPremium()
            SettingsItem.SettingsType.RESTORE -> restore()

            SettingsItem.SettingsType.BORDER_COLOR -> setBorderColor(adapter)
            SettingsItem.SettingsType.AUTO_SAVE_IMAGE -> setAutoSave(type)

            SettingsItem.SettingsType.HELP -> help()
            SettingsItem.SettingsType.FEEDBACK -> feedback()
            SettingsItem.SettingsType.PRIVACY_POLICY -> Utils.openPrivacyPolicyURL(context)
            SettingsItem.SettingsType.EULA -> Utils.openEulaURL(context)
            SettingsItem.SettingsType.TIPS -> resetTips()
            else -> {}
        }

    }

    /**
     * Written as an expression body: each branch yields Unit, so the when has no value to return.
     * Only the speech and text size sliders react.
     */
    override fun changeProgress(progress: Int, type: SettingsItem.SettingsType, adapter: SettingsFragmentAdapter) =
        when (type) {
            SettingsItem.SettingsType.SPEECH_SLIDER -> speechRate(type, progress)
            SettingsItem.SettingsType.TEXT_SIZE -> textSize(type, progress)
            else -> {}
        }

    private fun getPremium() {
        val i = Intent(context, SubscriptionBannerActivity::class.java)
        i.putExtra("openedType", "Purchase_settings_success")
        i.putExtra("needHideAdButton", true)
        // Request code 666 marks the result for the host activity's onActivityResult; nothing in
        // this class reads the result.
        context.startActivityForResult(i, 666)
    }

    /**
     * Shows the feedback bottom sheet, then attaches the listener that turns the chosen option
     * into an email. Suggestion and bug report differ only in their subject, body prompt and
     * chooser title strings.
     */
    private fun feedback() {
        val fm: androidx.fragment.app.FragmentManager = context.supportFragmentManager
        val fragment = OptionsBottomSheetFragment.newInstance(Bundle())
        fragment.show(fm, fragment.tag)
        fragment.mListener = {
            when (it) {
                OptionsBottomSheetFragment.Types.SUGGESTION -> {
                    // Strings come from the fragment's context, so the fragment must still be
                    // attached when the user picks an option, or requireContext throws.
                    val subject = fragment.requireContext().getString(R.string.suggestion)
                    val body = fragment.requireContext().getString(R.string.specify_your_suggestion)
                    val chooserTitle = fragment.requireContext().getString(R.string.send_suggestion_chooser_title)
                    support(subject, body, chooserTitle)
                }
                OptionsBottomSheetFragment.Types.BUG -> {
                    val subject = fragment.requireContext().getString(R.string.bug_report)
                    val body = fragment.requireContext().getString(R.string.describe_your_problem)
                    val chooserTitle = fragment.requireContext().getString(R.string.send_bug_chooser_title)
                    support(subject, body, chooserTitle)
                }
                else -> {}
            }
        }
    }

    private fun restore() {
        PurchaseStatus.getPurchaseStatus(context).apply {
            // Pending purchase status calls are cancelled and its receiver is unregistered before
            // the login screen opens in restore mode.
            cancelAllCallsAndUnregisterReceiver()
        }
        val intent = Intent(context, LoginActivity::class.java).apply {
            putExtra("restore_mode", true)
        }
        context.startActivity(intent)
    }

    private fun help() {
        val intent = Intent(context, Help::class.java)
        context.startActivity(intent)
    }

    private fun support(subject: String, body: String, chooserTitle: String) {
        // The ACTION_SENDTO selector with a bare mailto: URI limits which apps can resolve the
        // ACTION_SEND intent to email clients, while the SEND intent still carries the recipient,
        // subject and body extras.
        val selectorIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
        }
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.support_mail)))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // The body places the user's prompt text first, then blank lines for writing, then a
            // separator followed by the subject and device details. trimIndent strips the shared
            // leading indentation of the template.
            putExtra(
                Intent.EXTRA_TEXT, """
     $body
     
     
     
     
     
     
     
     ------------------------------------
     $subject
     ${context.getString(R.string.model)}${Build.MODEL}
     ${context.getString(R.string.system_version)}${Build.VERSION.RELEASE}
     ${context.getString(R.string.application)}${Utils.getApplicationName(context)}
     ${context.getString(R.string.version)}2.2.1
     
     """.trimIndent()
            )
            selector = selectorIntent
        }.also { Utils.startActivityIfPossible(context, Intent.createChooser(it, chooserTitle)) }
    }

    /**
     * The slider value is scaled by 100, so progress 150 gives a rate of 1.5f. The raw progress is
     * kept on the slider item so the slider reopens at the same position.
     */
    private fun speechRate(id: SettingsItem.SettingsType, progress: Int) {
        val newSpeechRate = progress / 100f

        SharedPreferencesUtils.getInstance(context).putFloat(SharedPreferencesUtils.SETTINGS_SPEECH_RATE_KEY, newSpeechRate)
            .apply()

        (SettingsList.getInstance(context).settingsItems.findLast { it.id == id } as SettingsItem.Slider).progress =
            progress

        // The rate is set before the app name is spoken, so the sample is heard at the newly
        // chosen speed.
        VoiceOutput.getInstance(context).setRate(newSpeechRate)
        VoiceOutput.getInstance(context).say(context.getString(R.string.app_name_for_speech), "")
        EventsUtils.speechRateEvent(newSpeechRate)
    }

    private fun textSize(id: SettingsItem.SettingsType, progress: Int) {
        // Unlike the speech rate, the text size is stored as the raw slider progress with no
        // scaling.
        SharedPreferencesUtils.getInstance(context).putInt(SharedPreferencesUtils.SETTINGS_TEXT_SIZE_KEY, progress).apply()

        (SettingsList.getInstance(context).settingsItems.findLast { it.id == id } as SettingsItem.Slider).progress =
            progress

        EventsUtils.textSizeEvent(progress)
    }

    /**
     * Shows a three-choice color dialog. Until OK is pressed, the only record of the pending
     * choice is which check mark is visible.
     */
    private fun setBorderColor(adapter: SettingsFragmentAdapter) {
        val alertSelectColorLayout = View.inflate(context, R.layout.alert_select_color, null)
        val header = alertSelectColorLayout.findViewById<TextView>(R.id.alert_select_color_layout_header2)
        header.setText(R.string.frame_color)
        // -1 = red, -2 = white, -3 = blue
        var colorConstant =
            SharedPreferencesUtils.getInstance(context).getInt(SharedPreferencesUtils.SETTINGS_BORDER_COLOR_KEY, SharedPreferencesUtils.SETTINGS_BORDER_COLOR_DEFAULT)
        val red: View = alertSelectColorLayout.findViewById(R.id.alert_select_color_red)
        val blue: View = alertSelectColorLayout.findViewById(R.id.alert_select_color_blue)
        val white: View = alertSelectColorLayout.findViewById(R.id.alert_select_color_white)
        val redDone: ImageView =
            alertSelectColorLayout.findViewById(R.id.alert_select_color_red_done)
        val blueDone: ImageView =
            alertSelectColorLayout.findViewById(R.id.alert_select_color_blue_done)
        val whiteDone: IconView =
            alertSelectColorLayout.findViewById(R.id.alert_select_color_white_done)
        // Any stored value other than -2 or -3 is shown as red and treated as -1. For example, a
        // stored 5 shows the red check, and confirming red then counts as no change.
        when (colorConstant) {
            -1 -> {
                redDone.visibility = View.VISIBLE
                colorConstant = -1
            }
            -3 -> blueDone.visibility = View.VISIBLE
            -2 -> whiteDone.visibility = View.VISIBLE
            else -> {
                redDone.visibility = View.VISIBLE
                colorConstant = -1
            }
        }
        // Each tap shows exactly one check mark and hides the other two, which is what keeps the
        // later visibility test unambiguous.
        val onClickColor = View.OnClickListener { v: View ->
            when (v.id) {
                R.id.alert_select_color_red -> {
                    blueDone.visibility = View.GONE
                    whiteDone.visibility = View.GONE
                    redDone.visibility = View.VISIBLE
                }
                R.id.alert_select_color_blue -> {
                    redDone.visibility = View.GONE
                    whiteDone.visibility = View.GONE
                    blueDone.visibility = View.VISIBLE
                }

                R.id.alert_select_color_white -> {
                    redDone.visibility = View.GONE
                    blueDone.visibility = View.GONE
                    whiteDone.visibility = View.VISIBLE
                }
            }
        }
        //устанавливаем обработчики
        white.setOnClickListener(onClickColor)
        blue.setOnClickListener(onClickColor)
        red.setOnClickListener(onClickColor)
        val initialColorConstant = colorConstant
        val runnableOk: Runnable = object : AlertUtils.Run(alertSelectColorLayout) {
            override fun run() {
                // The selection is read back from visibility in a fixed order: blue first, then
                // white, and red if neither is visible.
                val currentColorConstant: Int =
                    if (blueDone.visibility == View.VISIBLE) {
                        -3
                    } else {
                        if (whiteDone.visibility == View.VISIBLE) {
                            -2
                        } else {
                            -1
                        }
                    }

                // An analytics event fires only on an actual change. For example, an initial -1
                // followed by a blue pick sends "BLUE".
                if (currentColorConstant != initialColorConstant) {
                    EventsUtils.cropColorChangedEvent(
                        when (currentColorConstant) {
                            -1 -> "RED"
                            -3 -> "BLUE"
                            else -> "WHITE"
                        }
                    )
                }

                SharedPreferencesUtils.getInstance(context)
                    .putInt(SharedPreferencesUtils.SETTINGS_BORDER_COLOR_KEY, currentColorConstant)
                    .apply()
                // SettingsList recomputes the border row's resource from the value just saved, so
                // the write must come before it, and the adapter refresh must come after it.
                SettingsList.getInstance(context).setResourceForBorder(context)
                adapter.notifyDataSetChanged()
            }
        }
        // Cancel passes no runnable, so closing the dialog that way leaves the stored color and
        // the list untouched.
        AlertUtils.showAlertWithCustomViewAndTwoButtons(
            context,
            alertSelectColorLayout,
            context.getString(R.string.ok),
            runnableOk,
            context.getString(R.string.cancel),
            null
        )
    }

    private fun resetTips(){
        // Removes the stored tips state and then confirms it with a long toast.
        TipsSharedPreferencesUtils.removeFile(context)
        Toast.makeText(context, context.getString(R.string.reset_tips_result), Toast.LENGTH_LONG).show()
    }

    /**
     * Toggles using the in-memory item's isOn rather than the stored preference, then writes the
     * new value to both. The item must exist as a Switch, or the cast throws.
     */
    private fun setAutoSave(settingsType: SettingsItem.SettingsType) {
        val settingsItem =
            SettingsList.getInstance(context).settingsItems.findLast { it.id == settingsType } as SettingsItem.Switch
        val autoSave = !settingsItem.isOn
        settingsItem.isOn = autoSave
        SharedPreferencesUtils.getInstance(context)
            .putBoolean(SharedPreferencesUtils.SETTINGS_AUTO_SAVE_KEY, autoSave)
            .apply()
    }
}
