/*
 * Builds and caches, in one lazily created instance, the ordered list of settings items, reading
 * stored values from SharedPreferencesUtils and the premium state from PurchaseStatus. The premium
 * state decides which items open the list, and the stored border color decides the icon of the
 * border color item. Items are read once when the list is built, so callers use
 * updateIfPremiumWasChanged to rebuild when the premium state changes and setResourceForBorder to
 * re-read the stored color. Callers read the list directly through its public field.
 */
package com.peldatec.chinascanandtranslate.newsettings;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;

import java.util.ArrayList;

public class SettingsList {
    /**
     * Items stay in the order initializeList appends them; within this class the list is only
     * cleared and refilled by updateIfPremiumWasChanged.
     */
    public ArrayList<SettingsItem> settingsItems = new ArrayList<>();

    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static SettingsList settingsList;

    /**
     * Premium state seen at the last build, compared with the current state to decide whether a
     * rebuild is needed.
     */
    private boolean premium;

    /**
     * Maps the stored color code to a circle icon: -3 gives blue, -2 white, and any other value
     * red, so a stored -2 puts the white circle on the border color item. Each item with the
     * BORDER_COLOR id is cast to SettingsItem.Image, so it must be one.
     */
    public void setResourceForBorder(Context context) {
        int color = SharedPreferencesUtils.getInstance(context).getInt(SharedPreferencesUtils.SETTINGS_BORDER_COLOR_KEY, SharedPreferencesUtils.SETTINGS_BORDER_COLOR_DEFAULT);
        /*Определение ресурса для border_color*/
        int iconRes;
        switch (color) {
            case -3:
                iconRes = R.drawable.settings_blue_circle;
                break;
            case -2:
                iconRes = R.drawable.settings_white_circle;
                break;
            default:
                iconRes = R.drawable.settings_red_circle;
                break;
        }

        for (int i = 0; i < settingsItems.size(); i++) {
            if (settingsItems.get(i).getId() == SettingsItem.SettingsType.BORDER_COLOR) {
                ((SettingsItem.Image)settingsItems.get(i)).setIcon(iconRes);
            }
        }
    }

    /**
     * Appends every item without clearing first, so calling it on a filled list would duplicate
     * items.
     */
    private void initializeList(Context context) {
        // Recorded so updateIfPremiumWasChanged can detect a later change.
        premium = PurchaseStatus.isPremiumVersion(context);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);

        // Without premium the list opens with the premium offer, using the white color value,
        // followed by a restore purchase item; with premium it opens with a single purchased item
        // using the gray color value.
        if (!premium) {
            settingsItems.add(new SettingsItem.Premium(SettingsItem.SettingsType.PREMIUM,
                    context.getString(R.string.get_premium_user),
                    R.drawable.ic_premium_icon,
                    "",
                    R.drawable.premium_background,
                    ContextCompat.getColor(context, R.color.colorWhite)));

            settingsItems.add(new SettingsItem.OnlyText(SettingsItem.SettingsType.RESTORE, context.getString(R.string.restore_purchase)));

        } else {
            settingsItems.add(new SettingsItem.Premium(SettingsItem.SettingsType.PURCHASE,
                    context.getString(R.string.premium_user_purchased),
                    R.drawable.ic_advanced_icon,
                    context.getString(R.string.purchased),
                    R.color.colorWhiteBackground, ContextCompat.getColor(context, R.color.colorGray)));


        }

        settingsItems.add(new SettingsItem.Header(SettingsItem.SettingsType.LANGUAGE_HEADER, context.getString(R.string.translator_font_size)));
        settingsItems.add(new SettingsItem.Slider(SettingsItem.SettingsType.TEXT_SIZE,
                context.getString(R.string.translator_font_size),
                prefs.getInt(SharedPreferencesUtils.SETTINGS_TEXT_SIZE_KEY, SharedPreferencesUtils.SETTINGS_TEXT_SIZE_DEFAULT),
                SettingsItem.Slider.SeekBarType.TextSize));

        settingsItems.add(new SettingsItem.Header(SettingsItem.SettingsType.SPEECH_RATE_HEADER,
                context.getString(R.string.speaking_rate)));
        // The speech rate is stored as a float and given to the slider as a whole number: it is
        // multiplied by 100 and the cast truncates, so 1.25 becomes 125 and 0.875 becomes 87.
        settingsItems.add(new SettingsItem.Slider(SettingsItem.SettingsType.SPEECH_SLIDER,
                "",
                (int)(prefs.getFloat(SharedPreferencesUtils.SETTINGS_SPEECH_RATE_KEY, SharedPreferencesUtils.SETTINGS_SPEECH_RATE_DEFAULT) * 100),
                SettingsItem.Slider.SeekBarType.SpeechRate));

        //Настройки редактора
        settingsItems.add(new SettingsItem.Header(SettingsItem.SettingsType.EDIT_SETTINGS_HEADER, context.getString(R.string.editor_settings)));
        // Added with -1 as the icon; setResourceForBorder right after replaces it with the stored
        // color's icon, which only works once the item is in the list.
        settingsItems.add(new SettingsItem.Image(SettingsItem.SettingsType.BORDER_COLOR, context.getString(R.string.crop_frame_color), -1));
        setResourceForBorder(context);
        settingsItems.add(new SettingsItem.Switch(SettingsItem.SettingsType.AUTO_SAVE_IMAGE, context.getString(R.string.image_autosave), prefs.getBoolean(SharedPreferencesUtils.SETTINGS_AUTO_SAVE_KEY, SharedPreferencesUtils.SETTINGS_AUTO_SAVE_DEFAULT)));


        //Заголовок отзыва
        settingsItems.add(new SettingsItem.Header(SettingsItem.SettingsType.FEEDBACK_HEADER, context.getString(R.string.feedback)));

        settingsItems.add(new SettingsItem.OnlyText(SettingsItem.SettingsType.TIPS,  context.getString(R.string.reset_tips)));
        settingsItems.add(new SettingsItem.OnlyText(SettingsItem.SettingsType.HELP,  context.getString(R.string.help)));
        settingsItems.add(new SettingsItem.TextText(SettingsItem.SettingsType.FEEDBACK,  context.getString(R.string.feedback), context.getString(R.string.support_mail)));
        settingsItems.add(new SettingsItem.OnlyText(SettingsItem.SettingsType.PRIVACY_POLICY,  context.getString(R.string.privacy_policy)));
        settingsItems.add(new SettingsItem.OnlyText(SettingsItem.SettingsType.EULA,  context.getString(R.string.eula)));
        // The version text is the literal passed to format, not read from the installed package.
        settingsItems.add(new SettingsItem.AppVersion(SettingsItem.SettingsType.APP_VERSION, String.format("%s, v %s", Utils.getApplicationName(context), "2.2.1")));

    }

    /**
     * Returns true after a rebuild when the premium state differs from the last build, and false
     * otherwise. On the very first call getInstance builds with the current state, so the two
     * match unless the state changes in between.
     */
    public static boolean updateIfPremiumWasChanged(Context context) {
        SettingsList items = getInstance(context);

        boolean isPremium = PurchaseStatus.isPremiumVersion(context);

        if (isPremium != items.premium) {
            // Clearing first is needed because initializeList only appends; without it every item
            // would appear twice.
            items.settingsItems.clear();
            items.initializeList(context);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static SettingsList getInstance(Context context) {
        if (settingsList == null) {
            settingsList = new SettingsList(context);
        }
        return settingsList;
    }

    private SettingsList(Context context) {
        initializeList(context);
    }



}
