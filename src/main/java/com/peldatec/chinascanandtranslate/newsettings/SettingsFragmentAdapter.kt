/*
 * Shows a settings list taken from the SettingsList singleton, which is looked up again on every
 * count, create and bind call. Each position is its own view type, so onCreateViewHolder picks a
 * layout from that item's subtype (and, for sliders, its seek-bar kind). SettingsHolder then fills
 * whatever views that layout has, reaching each one with a null-safe call. User actions go back to
 * the SettingsClickListener together with this adapter: row and switch taps through click, and
 * finished slider drags through changeProgress.
 */
package com.peldatec.chinascanandtranslate.newsettings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible

import com.peldatec.bouncerecyclerview.BounceRecyclerView
import com.peldatec.chinascanandtranslate.R
import com.peldatec.chinascanandtranslate.interfaces.SettingsClickListener
import com.xw.repo.BubbleSeekBar

import peldatec.com.darthkilerslider.DarthkilerSlider

/**
 * The constructor context is only used to reach the SettingsList singleton; views are inflated
 * with the parent's context.
 */
class SettingsFragmentAdapter(private val context: Context, val settingsClickListener: SettingsClickListener): BounceRecyclerView.BounceRecyclerAdapter<SettingsFragmentAdapter.SettingsHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is an index into settingsItems, so type 3 inflates the layout for the fourth
        // item.
        val layout = when (SettingsList.getInstance(context).settingsItems[viewType]) {
            is SettingsItem.Header -> R.layout.adapter_item_header
            is SettingsItem.Premium -> R.layout.settings_fragment_adapter_premium_row
            is SettingsItem.Slider -> when ((SettingsList.getInstance(context).settingsItems[viewType] as SettingsItem.Slider).seekBarType) {
                // TextSize layouts hold a BubbleSeekBar and SpeechRate layouts a DarthkilerSlider;
                // bindSlider casts the seekBar view on the same split, so both mappings must
                // change together.
                SettingsItem.Slider.SeekBarType.TextSize -> R.layout.settings_fragment_adapter_slider_text_size_row
                SettingsItem.Slider.SeekBarType.SpeechRate -> R.layout.settings_fragment_adapter_slider_row
            }
            is SettingsItem.Image -> R.layout.settings_fragment_adapter_icon_row
            is SettingsItem.Switch -> R.layout.settings_fragment_adapter_switch_row
            is SettingsItem.OnlyText -> R.layout.settings_fragment_adapter_text_row
            is SettingsItem.AppVersion -> R.layout.settings_app_version
            is SettingsItem.TextText -> R.layout.settingt_fragment_text_text_row
        }
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = inflater.inflate(layout, parent, false)
        return SettingsHolder(view)
    }

    override fun onBindViewHolder(holder: SettingsHolder, position: Int) {
        // The item is read at bind time, so a changed singleton list shows up once the adapter
        // rebinds.
        holder.bindItem(SettingsList.getInstance(context).settingsItems[position])
    }

    override fun getItemCount() = SettingsList.getInstance(context).settingsItems.size

    // The view type is the position itself, so onCreateViewHolder can look up the item for it
    override fun getItemViewType(position: Int) = position

    /**
     * Views are found once per holder. An id missing from the inflated layout yields null, which
     * is why the binders use null-safe calls.
     */
    inner class SettingsHolder(itemView: View): BounceRecyclerView.BounceRecyclerHolder(itemView) {
        private var textView = itemView.findViewById<TextView>(R.id.settings_fragment_adapter_text)
        var aSwitch = itemView.findViewById<SwitchCompat>(R.id.switch1)
        private var icon = itemView.findViewById<ImageView>(R.id.settings_fragment_right_icon)
        private var rightText = itemView.findViewById<TextView>(R.id.settings_fragment_adapter_second_text)
        /**
         * Typed as plain View because its concrete class depends on which slider layout was
         * inflated.
         */
        private var seekBar: View? = itemView.findViewById(R.id.seekBar)
        private var background = itemView.findViewById<View>(R.id.settings_fragment_adapter_second_background)

        fun bindItem(settingsItem: SettingsItem) {
            // Set on every bind so the lambda captures the current item's id; bindSwitch replaces
            // it for switch rows.
            itemView.setOnClickListener {
                settingsClickListener.click(settingsItem.id, this@SettingsFragmentAdapter)
            }

            when (settingsItem) {
                is SettingsItem.Header -> bindHeader()
                is SettingsItem.Premium -> bindPremium(settingsItem)
                is SettingsItem.Slider -> bindSlider(settingsItem)
                is SettingsItem.Image -> bindImage(settingsItem)
                is SettingsItem.Switch -> bindSwitch(settingsItem)
                is SettingsItem.OnlyText -> {}
                is SettingsItem.AppVersion -> bindAppVersion()
                is SettingsItem.TextText -> bindTextText(settingsItem)
            }

            // Runs after the type-specific binder for every row type, including OnlyText, whose
            // binder does nothing.
            textView?.text = settingsItem.text
        }

        private fun bindTextText(textText: SettingsItem.TextText) {
            rightText?.text = textText.secondText
        }

        // Rows tagged "no_decorator" are drawn without the item decoration
        private fun bindHeader() {
            itemView.tag = "no_decorator"
        }

        private fun bindPremium(premium: SettingsItem.Premium) {
            icon?.setImageResource(premium.icon)
            textView?.setTextColor(premium.textColor)
            rightText?.text = premium.secondText
            // An empty secondText hides the view instead of leaving a blank gap.
            rightText?.isVisible = premium.secondText.isNotEmpty()
            rightText?.setTextColor(premium.textColor)
            background?.setBackgroundResource(premium.backgroundRes)
            itemView.tag = "no_decorator"
        }

        private fun bindSlider(slider: SettingsItem.Slider) {
            when (slider.seekBarType) {
                SettingsItem.Slider.SeekBarType.TextSize -> {
                    (seekBar as BubbleSeekBar?)?.setProgress(slider.progress)
                    (seekBar as BubbleSeekBar?)?.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListenerAdapter() {
                        // Fires only when the finger lifts, so each drag sends one changeProgress
                        // instead of one per step.
                        override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
                            super.getProgressOnActionUp(bubbleSeekBar, progress, progressFloat)
                            settingsClickListener.changeProgress(progress, slider.id, this@SettingsFragmentAdapter)
                        }
                    })
                }
                SettingsItem.Slider.SeekBarType.SpeechRate -> {
                    (seekBar as DarthkilerSlider?)?.setProgress(slider.progress)
                    (seekBar as DarthkilerSlider?)?.setDarthkilerSliderListener(object : DarthkilerSlider.DarthkilerSliderListener {
                        // Progress is read from the released SeekBar, because slider.progress only
                        // holds the value set at bind time.
                        override fun onStopTrackingTouch(seekBarView: SeekBar) {
                            settingsClickListener.changeProgress(seekBarView.progress, slider.id, this@SettingsFragmentAdapter)
                        }
                    })
                }
            }
        }

        private fun bindImage(image: SettingsItem.Image) {
            icon?.setImageResource(image.icon)
        }

        private fun bindAppVersion() {
            itemView.tag = "no_decorator"
        }

        private fun bindSwitch(s: SettingsItem.Switch) {
            aSwitch?.isChecked = s.isOn
            // A tap on the row goes to the switch's performClick, which toggles it and runs its
            // click listener, so either tap path calls click exactly once.
            itemView.setOnClickListener { aSwitch?.performClick() }
            aSwitch?.setOnClickListener { settingsClickListener.click(s.id, this@SettingsFragmentAdapter) }
        }
    }
}
