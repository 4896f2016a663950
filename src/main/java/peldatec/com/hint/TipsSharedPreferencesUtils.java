package peldatec.com.hint;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The file that remembers, by key, which tips were shown.
 */
public class TipsSharedPreferencesUtils {

    private static final String FILE_NAME = "tips";

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    static boolean wasShowed(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    static void putShowed(Context context, String key) {
        get(context).edit().putBoolean(key, true).apply();
    }

    /**
     * Forgets every shown tip, so all of them show again.
     */
    public static void removeFile(Context context) {
        get(context).edit().clear().apply();
    }
}
