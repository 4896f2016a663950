package com.peldatec.chinascanandtranslate;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;

import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps its state in static singletons, which outlive a Robolectric test: this puts back
 * a free user without a login, scan window or rewarded video, with no ads running and no alert open.
 */
public final class FreeUser {

    private FreeUser() {
    }

    public static void reset() {
        Context context = RuntimeEnvironment.getApplication();
        AdsUtils.setAdsInterface(null);
        if (AdsUtils.isEnable()) AdsUtils.getInstance().onDestroy(context);
        AlertUtils.dismissAlerts();
        SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(context);
        preferences.remove("login_token");
        preferences.remove("scan_attempts");
        preferences.remove("time_next_day");
        preferences.remove("last_saved_time_of_rewarded_video");
        preferences.putBoolean("in_appPurchase", false).apply();
    }

    /**
     * What Android tells the receivers registered for the network state when it is up.
     */
    public static void networkIsUp() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
