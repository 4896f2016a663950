/*
 * Models each row of a settings list as one case of a sealed hierarchy, so a `when` over
 * SettingsItem can cover every row kind without an else branch. Every case carries a SettingsType
 * id and display text, and adds only the fields its row needs.
 */
package com.peldatec.chinascanandtranslate.newsettings

sealed class SettingsItem {

    /**
     * Nothing here enforces unique ids, so two items may share the same SettingsType.
     */
    abstract val id: SettingsType

    abstract val text: String

    data class Premium(
        override val id: SettingsType,
        override val text: String,
        val icon: Int,
        val secondText: String,
        val backgroundRes: Int,
        val textColor: Int) : SettingsItem()

    data class Header(
        override val id: SettingsType,
        override val text: String) : SettingsItem()

    /**
     * progress is a constructor var, so setting it changes equals and hashCode; an item mutated in
     * place no longer equals a copy taken before. Image.icon and Switch.isOn behave the same
     * way.
     */
    data class Slider(
        override val id: SettingsType,
        override val text: String,
        var progress: Int,
        val seekBarType: SeekBarType) : SettingsItem() {
        /**
         * The seek bar's kind is stored apart from id, so code can pick slider behaviour without
         * matching on SettingsType.
         */
        enum class SeekBarType {
            TextSize,
            SpeechRate
        }
    }

    data class Image(
        override val id: SettingsType,
        override val text: String,
        var icon: Int) : SettingsItem()

    data class Switch(
        override val id: SettingsType,
        override val text: String,
        var isOn: Boolean) : SettingsItem()

    data class OnlyText(
        override val id: SettingsType,
        override val text: String) : SettingsItem()

    data class TextText(
        override val id: SettingsType,
        override val text: String,
        val secondText: String) : SettingsItem()

    data class AppVersion(
        override val id: SettingsType,
        override val text: String) : SettingsItem()

    /**
     * Entries are listed in blank-line groups. Reordering them changes their ordinals and the
     * order of values().
     */
    enum class SettingsType {
        PREMIUM,
        RESTORE,
        PURCHASE,

        LANGUAGE_HEADER,
        TEXT_SIZE,

        SPEECH_RATE_HEADER,
        SPEECH_SLIDER,

        EDIT_SETTINGS_HEADER,
        BORDER_COLOR,
        AUTO_SAVE_IMAGE,

        FEEDBACK_HEADER,
        HELP,
        FEEDBACK,
        PRIVACY_POLICY,
        EULA,
        TIPS,
        APP_VERSION
    }
}
