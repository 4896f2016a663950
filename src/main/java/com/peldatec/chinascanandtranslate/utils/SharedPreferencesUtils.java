/*
 * Wraps one private SharedPreferences file, named after the app package, behind a lazily created
 * singleton. All writes go through a single shared Editor. Each put or remove only stages a change
 * and returns that Editor, and nothing is saved until apply() is called, either here or on the
 * returned Editor. Reads go straight to SharedPreferences and fall back to the caller's default
 * when a key is absent.
 */
package com.peldatec.chinascanandtranslate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class SharedPreferencesUtils
{
    /**
     * Two parallel sets of five keys, one key per slot, for input and for output languages.
     */
    public static final String[] LAST_INPUT_LANGUAGES_KEYS = new String[]{"last_input_language_1", "last_input_language_2", "last_input_language_3", "last_input_language_4", "last_input_language_5"};
    public static final String[] LAST_OUTPUT_LANGUAGES_KEYS = new String[]{"last_output_language_1", "last_output_language_2", "last_output_language_3", "last_output_language_4", "last_output_language_5"};
    public static final String FIRST_LANGUAGE_KEY = "first_language_key";
    public static final String SECOND_LANGUAGE_KEY = "second_language_key";
    public static final String TIME_AT_NEXT_DAY_KEY = "time_next_day";
    public static final String SCAN_ATTEMPTS_KEY = "scan_attempts";
    static final String CURRENT_SELECTED_IMAGE_PATH = "selected_image_path";
    public static final String NUMBER_APP_OPENED_KEY = "number_app_opened";
    public static final String USER_OPENED_BANNER = "user_opened_banner";
    public static final String LAST_SAVED_TIME_REWARDED_KEY = "last_saved_time_of_rewarded_video";
    public static final String IN_APP_PREMIUM_USER_KEY = "in_appPurchase";
    public static final String LOGIN_TOKEN = "login_token";
    public static final String SETTINGS_BORDER_COLOR_KEY = "border_color";
    /**
     * Defaults that callers pass to the getters alongside the matching SETTINGS keys. VoiceOutput,
     * for one, reads the speech rate with SETTINGS_SPEECH_RATE_DEFAULT.
     */
    public static final int SETTINGS_BORDER_COLOR_DEFAULT = Color.WHITE;
    public static final String SETTINGS_SPEECH_RATE_KEY = "speech_rate";
    public static final float SETTINGS_SPEECH_RATE_DEFAULT = 0.5F;
    public static final String SETTINGS_TEXT_SIZE_KEY = "text_size";
    public static final int SETTINGS_TEXT_SIZE_DEFAULT = 14;
    public static final String SETTINGS_AUTO_SAVE_KEY = "auto_save_key";
    public static final boolean SETTINGS_AUTO_SAVE_DEFAULT = true;
    private static SharedPreferencesUtils instance;
    private SharedPreferences sharedPreferences;
    /**
     * Shared by every put and remove call, so changes staged by different callers pile up and are
     * all written by the next apply().
     */
    private SharedPreferences.Editor editor;

    private SharedPreferencesUtils(Context context)
    {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory values at once, so the
     * getters see staged changes as soon as this returns.
     */
    public void apply()
    {
        editor.apply();
    }

    /**
     * Returns the Editor so callers can chain puts and finish with apply() on it. Until then,
     * getBoolean and the other getters still return the old value.
     */
    public SharedPreferences.Editor putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        return editor;
    }

    public SharedPreferences.Editor putInt(String key, int value)
    {
        editor.putInt(key, value);
        return editor;
    }

    public SharedPreferences.Editor putLong(String key, long value)
    {
        editor.putLong(key, value);
        return editor;
    }

    public SharedPreferences.Editor putFloat(String key, float value)
    {
        editor.putFloat(key, value);
        return editor;
    }

    public SharedPreferences.Editor putString(String key, String value)
    {
        editor.putString(key, value);
        return editor;
    }

    public SharedPreferences.Editor remove(String key)
    {
        editor.remove(key);
        return editor;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue)
    {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue)
    {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue)
    {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue)
    {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * The first call's context decides which preferences file is used, and later contexts are
     * ignored. Only the SharedPreferences and Editor objects are kept, not the context itself.
     */
    public static SharedPreferencesUtils getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SharedPreferencesUtils(context);
        }

        return instance;
    }
}
