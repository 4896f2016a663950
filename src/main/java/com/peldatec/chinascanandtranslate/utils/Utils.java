/*
 * Static helpers with no shared state, for network checks, image encoding, unit conversion and
 * opening screens. Every helper that opens a screen either calls startActivityIfPossible or
 * catches ActivityNotFoundException itself, so an Intent that no installed activity can handle is
 * dropped instead of crashing the caller.
 */
package com.peldatec.chinascanandtranslate.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.peldatec.chinascanandtranslate.activities.PolicyActivity;
import com.peldatec.chinascanandtranslate.activities.PolicyActivityKt;

import java.io.ByteArrayOutputStream;

public class Utils {

    public static boolean isNetworkActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 90, so any transparency is lost; NO_WRAP keeps the Base64 text on a
        // single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Colour of the crop frame for the code that settings store: -3 blue, -2 white, anything else
     * red.
     */
    public static int getColorResourceID(int colorCode) {
        switch (colorCode) {
            case -3:
                return android.R.color.holo_blue_light;
            case -2:
                return android.R.color.white;
            default:
                return android.R.color.holo_red_light;
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's: for example 16 dp at density 2.75
        // gives round(44.0) = 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void startActivityIfPossible(Context context, Intent intent) {
        try {
            // Only ActivityNotFoundException is swallowed; other failures, such as a
            // SecurityException, still reach the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static String getApplicationName(Context context) {
        // loadLabel resolves the app's label through the PackageManager, in the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void openPrivacyPolicyURL(Context context) {
        // Both policy links open PolicyActivity; only the IS_PRIVACY_POLICY extra, true here and
        // false for the EULA, tells them apart.
        startActivityIfPossible(context, new Intent(context, PolicyActivity.class).putExtra(PolicyActivityKt.IS_PRIVACY_POLICY, true));
    }

    public static void openEulaURL(Context context) {
        startActivityIfPossible(context, new Intent(context, PolicyActivity.class).putExtra(PolicyActivityKt.IS_PRIVACY_POLICY, false));
    }

    public static void openAppInPlayMarketOrBrowser(Context context, String packageName) {
        try {
            // The market: scheme needs a store app; without one the web listing is tried, and if
            // nothing handles that either, the call does nothing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivityIfPossible(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
