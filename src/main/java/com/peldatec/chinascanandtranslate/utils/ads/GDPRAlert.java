/*
 * Shows a one-time ad-consent dialog to users who are not premium and starts ads once consent is
 * known. show skips everything for premium users. If a stored flag says the dialog was confirmed
 * before, show starts AdsUtils if needed and reports the dialog as closed. Otherwise it builds and
 * shows a dialog that cannot be cancelled, whose buttons only record consent or forward events.
 * Neither button dismisses it; the static hide method does, and it also starts ads for non-premium
 * users.
 */
package com.peldatec.chinascanandtranslate.utils.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.GDPRAlertInterface;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;

public class GDPRAlert {

    private AlertDialog alertDialog;
    private SharedPreferences sharedPreferences;

    /**
     * Kept across calls, so its preferences stay bound to the context of the first show.
     */
    private static GDPRAlert instance;

    private GDPRAlert(final Context context) {
        // Preferences file named after the package; both the consent flag and the app-open count
        // are read from it.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private void createAlert(final Context context, final GDPRAlertInterface alertInterface) {
        View view = View.inflate(context, R.layout.alert_dialog_gdpr, null);

        TextView adsFreeButton = view.findViewById(R.id.adsFreeButton);
        TextView confirmButton = view.findViewById(R.id.confirmButton);

        TextView body = view.findViewById(R.id.body);
        body.setMovementMethod(LinkMovementMethod.getInstance());
        // The body string takes one argument: two HTML links, to the privacy policy and to the
        // EULA, each built from its URL and title resources. Html.fromHtml renders them, and
        // LinkMovementMethod makes them clickable.
        String text = String.format(context.getResources().getString(R.string.ad_targeting_body),
                String.format("<a href=\"%s\">”%s”</a>, <a href=\"%s\">”%s”</a>", context.getResources().getString(R.string.privacy_policy_url), context.getResources().getString(R.string.privacy_policy),
                        context.getResources().getString(R.string.eula_link), context.getResources().getString(R.string.eula)));
        body.setText(Html.fromHtml(text));

        confirmButton.setOnClickListener(v -> {
            // Only records consent and notifies the caller; the dialog stays open until hide is
            // called.
            instance.sharedPreferences.edit().putBoolean("gdpr_was_shown", true).apply();
            if (alertInterface != null) alertInterface.onClickOkButton();
        });

        adsFreeButton.setOnClickListener(v -> {
            //Pass event to parent
            if(alertInterface != null) alertInterface.onClickAdFreeButton();
        });

        // setCancelable(false) stops the back key and outside taps from closing the dialog.
        alertDialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    }

    /**
     * Dismissal errors are ignored so that ad start-up and onCloseGDPR still run. Non-premium
     * users get AdsUtils with interstitials off.
     */
    public static void hide(Context context, GDPRAlertInterface alertInterface, boolean isPremium) {
        try {
            if (instance != null && instance.alertDialog != null && instance.alertDialog.isShowing()) {
                instance.alertDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        if (!isPremium) AdsUtils.initAdsUtils(context, false);
        if (alertInterface != null) alertInterface.onCloseGDPR();
    }

    public static void show(final Context context, GDPRAlertInterface alertInterface) {
        if (PurchaseStatus.isPremiumVersion(context)) {
            if (alertInterface != null) alertInterface.onCloseGDPR();
            return;
        }
        if (instance == null) instance = new GDPRAlert(context);
        if (instance.sharedPreferences.getBoolean("gdpr_was_shown", false)) {
            if (!AdsUtils.isEnable()) {
                int openCount = instance.sharedPreferences.getInt(SharedPreferencesUtils.NUMBER_APP_OPENED_KEY, 0);
                // Interstitials are on when the app-open count is even. A count of 4 gives true, 5
                // gives false, and a missing key reads as 0, which gives true.
                AdsUtils.initAdsUtils(context, openCount % 2 == 0);
            }
            if (alertInterface != null) alertInterface.onCloseGDPR();
        } else {
            // A new dialog is built on each unconfirmed show and replaces the one stored before.
            instance.createAlert(context, alertInterface);
            instance.alertDialog.show();
        }
    }
}
