/*
 * Robolectric tests for MainActivity's start-up and navigation, each starting it through
 * Launcher.start(). They check the launch counter in the app's shared preferences, the GDPR dialog
 * and the subscription banner its buttons open, interstitial mode, and drawer navigation across
 * recreation and back presses. banner() takes the next started activity and asserts it is the
 * banner; tests then answer it with receiveResult as if the banner had closed. shown() idles the
 * main looper first so pending fragment transactions have committed. Tests that want no dialog
 * preset gdpr_was_shown in the same preferences file.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peldatec.chinascanandtranslate.Launcher;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.activities.banner.SubscriptionBannerActivity;
import com.peldatec.chinascanandtranslate.fragments.CameraFragment;
import com.peldatec.chinascanandtranslate.fragments.ScansFragment;
import com.peldatec.chinascanandtranslate.fragments.SettingsFragment;
import com.peldatec.chinascanandtranslate.fragments.TextsFragment;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The private file named after the package, whose keys the tests read and preset.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);

    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Null while no fragment has been placed, as before the GDPR dialog is answered.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static int firstMenuItem(MainActivity main) {
        // A screen without toolbar items yields 0, which is what the settings row and the camera
        // are expected to give.
        return main.menu.size() == 0 ? 0 : main.menu.getItem(0).getItemId();
    }

    private static Intent banner(MainActivity main) {
        // Robolectric removes the intent it returns, so each banner is consumed once and a later
        // call sees only newer starts.
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionBannerActivity.class.getName(), banner.getComponent().getClassName());
        return banner;
    }

    @Test
    public void launcherCountsStartsAndGdprOkEndsOnCamera() throws Exception {
        ActivityController<? extends Activity> first = Launcher.start();
        MainActivity main = (MainActivity) first.get();
        // Robolectric gives each test fresh preferences, so the first start counts 1.
        assertEquals(1, preferences.getInt("number_app_opened", 0));
        AlertDialog gdpr = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gdpr.isShowing());
        assertNull(shown(main));

        // OK opens the start banner; closing that banner is what hides the dialog and shows the
        // camera.
        gdpr.findViewById(R.id.confirmButton).performClick();
        Intent banner = banner(main);
        assertTrue(banner.getBooleanExtra("isStartBanner", false));
        shadowOf(main).receiveResult(banner, Activity.RESULT_CANCELED, null);
        assertFalse(gdpr.isShowing());
        assertTrue(shown(main) instanceof CameraFragment);
        assertTrue(main.menuCameraButton.isSelected());
        // A count of 1 is odd, so interstitials stay off.
        assertFalse(AdsUtils.getInstance().isInterstitialMode());

        // the second start counts again, skips the dialog and turns interstitials on (even count)
        first.pause().stop().destroy();
        // The first activity was torn down, so this is a separate launch over the same
        // preferences.
        main = (MainActivity) Launcher.start().get();
        assertEquals(2, preferences.getInt("number_app_opened", 0));
        // The same dialog object means no new GDPR dialog was shown.
        assertSame(gdpr, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown(main) instanceof CameraFragment);
        assertTrue(AdsUtils.getInstance().isInterstitialMode());
    }

    @Test
    public void adFreeKeepsGdprUntilPurchaseThenOkCloses() throws Exception {
        MainActivity main = (MainActivity) Launcher.start().get();
        AlertDialog gdpr = ShadowAlertDialog.getLatestAlertDialog();
        gdpr.findViewById(R.id.adsFreeButton).performClick();
        Intent banner = banner(main);
        // The ad-free button opens the banner tagged for a GDPR purchase; cancelling it leaves the
        // dialog up and no screen shown.
        assertEquals("GDPR_purchase_success", banner.getStringExtra("openedType"));
        shadowOf(main).receiveResult(banner, Activity.RESULT_CANCELED, null);
        assertTrue(gdpr.isShowing());
        assertNull(shown(main));

        // the banner was seen once: OK now closes without it
        gdpr.findViewById(R.id.confirmButton).performClick();
        // No banner is started this time, since one was already seen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(gdpr.isShowing());
        assertTrue(shown(main) instanceof CameraFragment);
        assertTrue(AdsUtils.isEnable());
    }

    @Test
    public void adFreePurchaseClosesGdprWithoutAds() throws Exception {
        MainActivity main = (MainActivity) Launcher.start().get();
        AlertDialog gdpr = ShadowAlertDialog.getLatestAlertDialog();
        gdpr.findViewById(R.id.adsFreeButton).performClick();
        // the banner's purchase (test only: the billing stand-ins answer unpaid)
        preferences.edit().putBoolean("in_appPurchase", true).apply();
        // With the purchase flag already stored, RESULT_OK from the banner closes the dialog,
        // shows the camera and leaves ads disabled.
        shadowOf(main).receiveResult(banner(main), Activity.RESULT_OK, null);
        assertFalse(gdpr.isShowing());
        assertTrue(shown(main) instanceof CameraFragment);
        assertFalse(AdsUtils.isEnable());
    }

    @Test
    public void drawerOpensEachScreenKeepsItOnRotationAndBackReturnsToCamera() throws Exception {
        // Marking the dialog as seen lets the activity show the camera straight away.
        preferences.edit().putBoolean("gdpr_was_shown", true).apply();
        ActivityController<? extends Activity> controller = Launcher.start();
        MainActivity main = (MainActivity) controller.get();
        // drawer item, screen, its title, an item of its toolbar menu
        Object[][] screens = {{R.id.menuResultsButton, TextsFragment.class, R.string.results, R.id.text_edit_mode},
                {R.id.menuScansButton, ScansFragment.class, R.string.scans, R.id.scans_edit_mode},
                {R.id.menuSettingsButton, SettingsFragment.class, R.string.settings, 0}};
        // Each row is drawer button id, expected fragment class, title string id and expected
        // first toolbar item id, 0 meaning none.
        for (Object[] screen : screens) {
            main.findViewById((Integer) screen[0]).performClick();
            // Compared by exact class, so a subclass would not pass.
            assertTrue(shown(main).getClass() == screen[1]);
            assertTrue(main.findViewById((Integer) screen[0]).isSelected());
            assertEquals(main.getString((Integer) screen[2]), main.toolbar.getTitle().toString());
            assertEquals(screen[3], firstMenuItem(main));

            // recreate() yields a new instance, as after rotation, so main is reassigned; the
            // chosen screen and its menu must survive.
            main = (MainActivity) controller.recreate().get();
            assertTrue(shown(main).getClass() == screen[1]);
            assertEquals(screen[3], firstMenuItem(main));

            // Back from any drawer screen is expected to return to the camera, its title and an
            // empty menu rather than leave the app.
            main.onBackPressed();
            assertTrue(shown(main) instanceof CameraFragment);
            assertTrue(main.menuCameraButton.isSelected());
            assertEquals(main.getString(R.string.camera), main.toolbar.getTitle().toString());
            assertEquals(0, firstMenuItem(main));
        }
        main.findViewById(R.id.menuSettingsButton).performClick();
        assertTrue(shown(main) instanceof SettingsFragment);
        // Choosing camera from the drawer also switches back and selects its button.
        main.findViewById(R.id.menuCameraButton).performClick();
        assertTrue(shown(main) instanceof CameraFragment);
        assertTrue(main.menuCameraButton.isSelected());
        // the camera hands back on to the system
        main.onBackPressed();
        // Back on the camera screen finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOffersPremiumToFreeUser() throws Exception {
        preferences.edit().putBoolean("gdpr_was_shown", true).apply();
        MainActivity main = (MainActivity) Launcher.start().get();
        // With no purchase stored, the drawer shows the get-premium entry and hides the purchased
        // one; the entry opens the banner tagged for a deck purchase.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_get_premium).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_menu_purchased).getVisibility());
        main.findViewById(R.id.main_menu_get_premium).performClick();
        assertEquals("Purchase_deck_success", banner(main).getStringExtra("openedType"));
    }
}
