/*
 * Drives the subscription banner under Robolectric through four flows: buying, a stale saved
 * price, restoring, and the rewarded video. Each test checks the dialogs, offer rows and stored
 * values that its flow leaves behind. The helpers open the banner as the crop screen does and read
 * the body of the latest showing dialog. They also carry the banner through the login screen it
 * starts for a result. openLogin pauses the banner and builds the login screen, sendSms and
 * typeCode walk the SMS code step, and backFromLogin hands the result back and resumes the banner.
 * The SMS codes come from the log file named by the stub.server.log system property. Each
 * asynchronous step is awaited through Wait.until under a label.
 */
package com.peldatec.chinascanandtranslate.activities.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.FreeUser;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.ServerSetting;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.purchase.LoginActivity;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionBannerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Writes through this helper set up what a test expects the banner to find, as the stale-price
     * test does with login_token.
     */
    private final SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(context);

    /**
     * Runs both before and after every test, so no test starts from, or leaves behind, whatever
     * FreeUser state another one set.
     */
    @Before
    @After
    public void freeUser() {
        FreeUser.reset();
    }

    /** The banner as the crop screen opens it when the day's scans are used up. */
    private ActivityController<SubscriptionBannerActivity> openBanner() {
        // The "purchase_5_tries" extra is the opening type this test class always uses; setup()
        // takes the activity through create, start and resume.
        Intent intent = new Intent(context, SubscriptionBannerActivity.class).putExtra("openedType", "purchase_5_tries");
        return Robolectric.buildActivity(SubscriptionBannerActivity.class, intent).setup();
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is dismissed, or when it has no body view,
        // and the next line turns that into "". A Wait.until comparing with a message then keeps
        // waiting instead of throwing.
        TextView body = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.body);
        return body == null ? "" : body.getText().toString();
    }

    private static void click(int id) {
        // Acts on the latest dialog, so it must follow the step that showed it; with no dialog at
        // all this throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void getNow(Activity banner) {
        banner.findViewById(R.id.get_now_button_container).performClick();
    }

    private static void choosePayChannel(int id) {
        // The pay-channel dialog is recognised by its WeChat row, since until then the latest
        // dialog may be null or an earlier alert; the channel row is then tapped and confirmed.
        Wait.until("the pay channels", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.weChatContainer) != null);
        click(id);
        click(R.id.positiveButton);
    }

    private static String price(RecyclerView list, int row) {
        // row counts laid-out children of the list, not adapter positions.
        return ((TextView) list.getChildAt(row).findViewById(R.id.price)).getText().toString();
    }

    /** Sends the SMS from the login screen and returns the code that the stub server logged for it. */
    private static String sendSms(LoginActivity login, String phone) throws IOException {
        ((TextView) login.findViewById(R.id.etPhoneNumber)).setText(phone);
        // The code step counts as reached once the code input view exists in the login screen.
        login.findViewById(R.id.sendSMS).performClick();
        Wait.until("the code step", () -> login.findViewById(R.id.codeSMSVerificationView) != null);
        String code = null, line = "SMS code for " + phone + ": ";
        // Scans the whole log and keeps the text after the last line holding "SMS code for
        // <phone>: ", so a second request for the same number yields the newer code. It stays null
        // if no line matches.
        for (String logged : Files.readAllLines(Paths.get(System.getProperty("stub.server.log")))) {
            if (logged.contains(line)) code = logged.substring(logged.indexOf(line) + line.length());
        }
        return code;
    }

    private static void typeCode(LoginActivity login, String code) {
        ViewGroup fields = login.findViewById(R.id.codeSMSVerificationView);
        // Puts one character into each child of the code view in order, so the view needs at least
        // as many children as the code has characters, or getChildAt returns null and this throws.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) fields.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        login.findViewById(R.id.done).performClick();
    }

    /** The banner pauses under the login screen that it started, and gets its result back. */
    private static LoginActivity openLogin(ActivityController<SubscriptionBannerActivity> banner) {
        // Fails unless the banner's last action was starting LoginActivity for a result; the same
        // intent then builds the login screen, while the paused banner stands as covered.
        Intent intent = shadowOf(banner.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        banner.pause();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void backFromLogin(ActivityController<SubscriptionBannerActivity> banner, LoginActivity login) {
        Wait.until("the login screen closes", login::isFinishing);
        // Delivers the login's result code with its own intent as the request and no data, then
        // resumes the banner as returning to it would.
        shadowOf(banner.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        banner.resume();
    }

    @Test
    public void buyingLogsInChecksThePriceAndPaysWithWeChatOrAlipay() throws IOException {
        // Set before the banner opens, so its first load of offers can reach the server.
        FreeUser.networkIsUp();
        ActivityController<SubscriptionBannerActivity> controller = openBanner();
        SubscriptionBannerActivity banner = controller.get();
        RecyclerView list = banner.findViewById(R.id.offer_list);
        // Waits for three offers, the first priced through yen_sign with 28f, which is the
        // server's list rather than one shown before loading.
        Wait.until("the server's prices", () -> list.getChildCount() == 3
                && price(list, 0).equals(banner.getString(R.string.yen_sign, 28f)));
        assertEquals(banner.getString(R.string.n_days_premium, 15), ((TextView) list.getChildAt(1).findViewById(R.id.period_text)).getText().toString());
        assertEquals(banner.getString(R.string.yen_sign, 15f), price(list, 1));
        assertEquals(banner.getString(R.string.yen_sign, 9.9f), price(list, 2));

        // With no token stored, Get now leads to the login screen; after the right code, a token
        // is expected to be saved.
        getNow(banner);
        LoginActivity login = openLogin(controller);
        typeCode(login, sendSms(login, "13800000001"));
        backFromLogin(controller, login);
        assertFalse(PurchaseStatus.tokenIsEmpty(context));

        // The WeChat channel is expected to end in the not-installed alert, which the positive
        // button dismisses.
        choosePayChannel(R.id.weChatContainer);
        Wait.until("WeChat's answer", () -> alert().equals(banner.getString(R.string.alert_wechat_not_installed_text)));
        click(R.id.positiveButton);

        getNow(banner);
        choosePayChannel(R.id.alipayContainer);
        // Alipay is expected to end in purchase_failed, and premium must stay off.
        Wait.until("the status after Alipay", () -> alert().equals(banner.getString(R.string.purchase_failed)));
        assertFalse(PurchaseStatus.isPremiumVersion(context));
    }

    @Test
    public void staleSavedPriceAsksToUpdateAndThePayServersRefusalIsShown() {
        // a login saved earlier, of a customer that the pay server no longer knows
        preferences.putString("login_token", "{\"token\":\"old\",\"customerId\":\"gone\"}").apply();
        // The banner opens with the stale customer's token already stored, so no login step comes
        // in this test.
        SubscriptionBannerActivity banner = openBanner().get();
        // the product list was not refreshed: the app still holds its shipped 1-month price
        getNow(banner);
        // Get now first checks the held price, finds it out of date and asks to update. Confirming
        // makes the banner load the current price of 28 into priceInfo.
        Wait.until("the price check", () -> alert().equals(banner.getString(R.string.the_data_is_not_up_to_date)));
        click(R.id.positiveButton);
        TextView price = banner.findViewById(R.id.priceInfo);
        Wait.until("the new price", () -> price.getText().toString().equals(banner.getString(R.string.yen_sign, 28f)));

        getNow(banner);
        choosePayChannel(R.id.weChatContainer);
        // The pay server's own text is shown as it is, not replaced by a stock message.
        Wait.until("the server's message", () -> alert().equals("Unknown customer"));
    }

    @Test
    public void restoreRefusesAWrongCodeAndFindsNothingToRestore() throws Exception {
        ActivityController<SubscriptionBannerActivity> controller = openBanner();
        // Calls the restore handler directly with a null view; like Get now without a token, it
        // starts the login screen.
        controller.get().onRestoreClick(null);
        LoginActivity login = openLogin(controller);

        // a server that answers with an error page: the error is shown and the number can go again
        ServerSetting.pointedAt(exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        }, () -> {
            ((TextView) login.findViewById(R.id.etPhoneNumber)).setText("13800000002");
            login.findViewById(R.id.sendSMS).performClick();
            Wait.until("the error", () -> alert().equals(login.getString(R.string.alert_something_went_wrong_text)));
        });
        click(R.id.positiveButton);
        // After the error is dismissed the send button is visible again, so the same number can be
        // sent once more.
        assertEquals(View.VISIBLE, login.findViewById(R.id.sendSMS).getVisibility());

        String code = sendSms(login, "13800000002");

        // Keeps the first five characters and changes the sixth, '0' to '1' and any other to '0',
        // so the code always differs: a code ending in 0 is typed ending in 1. It needs a code of
        // at least six characters.
        typeCode(login, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        Wait.until("the refusal", () -> alert().equals("Wrong verification code"));
        // A refused code must not store a token.
        assertTrue(PurchaseStatus.tokenIsEmpty(context));
        click(R.id.positiveButton);

        typeCode(login, code);
        // The right code logs in, but this number has nothing to restore; dismissing the alert
        // closes the login screen.
        Wait.until("the restore", () -> alert().equals(login.getString(R.string.nothingToRestore)));
        click(R.id.positiveButton);
        Wait.until("the login screen closes", login::isFinishing);
        assertFalse(PurchaseStatus.isPremiumVersion(context));
    }

    @Test
    public void rewardedVideoGivesFiveScansOncePerWindow() {
        // the five scans of the day are used up: the window ends in an hour
        preferences.putInt("scan_attempts", 0);
        // The apply here is the only one after both puts.
        preferences.putLong("time_next_day", System.currentTimeMillis() + 3_600_000).apply();
        // the ads run, as after the user's consent
        AdsUtils.initAdsUtils(context, false);
        ActivityController<SubscriptionBannerActivity> controller = openBanner();
        controller.get().findViewById(R.id.getMoreScansContainer).performClick();
        // The reward counts as given once a rewarded-video time has been recorded.
        Wait.until("the reward", () -> AdsUtils.getTimeOfLastRewardedVideo(context) > 0);
        // the video's own screen covered the banner
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(5, preferences.getInt("scan_attempts", 0));

        // A second banner inside the same window is refused with the wait-timer alert, and the
        // count stays at five.
        SubscriptionBannerActivity again = openBanner().get();
        again.findViewById(R.id.getMoreScansContainer).performClick();
        assertEquals(again.getString(R.string.alert_wait_timer_to_complete_text), alert());
        assertEquals(5, preferences.getInt("scan_attempts", 0));
    }
}
