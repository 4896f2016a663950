/*
 * Checks the settings list opened from MainActivity's drawer and what its rows do. Rows store
 * values through SharedPreferencesUtils that the translate and crop screens pick up. Others speak
 * a sample, reset tips, build a feedback mail, or open help and the policy pages. The @Before
 * method starts the app from its splash as a launch would, gets past the consent dialog and the
 * screen it starts for a result, then opens settings and keeps its RecyclerView in list. row()
 * finds a setting by its index in the SettingsList singleton, so that order must match the
 * adapter's.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.CropActivity;
import com.peldatec.chinascanandtranslate.activities.Help;
import com.peldatec.chinascanandtranslate.activities.MainActivity;
import com.peldatec.chinascanandtranslate.activities.PolicyActivity;
import com.peldatec.chinascanandtranslate.activities.SplashActivity;
import com.peldatec.chinascanandtranslate.activities.TranslateActivity;
import com.peldatec.chinascanandtranslate.newsettings.SettingsItem.SettingsType;
import com.peldatec.chinascanandtranslate.newsettings.SettingsList;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.VoiceOutput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the app reads; tests check stored values here after acting on the
     * screen.
     */
    private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
    private MainActivity main;
    private RecyclerView list;

    /** Started as the launcher starts it; the consent dialog is confirmed and the offer left; then the drawer's settings item. */
    @Before
    public void openSettingsFromTheDrawer() {
        // a new process: no speech engine yet
        VoiceOutput.onDestroy();
        // The splash's next started intent is what it sends on to MainActivity, so the main screen
        // gets the same extras as after a real start.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Dialog gdpr = ShadowDialog.getLatestDialog();
        // The consent dialog only appears when it is showing after start-up. Confirming it starts
        // another screen for a result, and RESULT_CANCELED plays the user leaving that screen.
        if (gdpr != null && gdpr.isShowing()) {
            gdpr.findViewById(R.id.confirmButton).performClick();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        main.findViewById(R.id.menuSettingsButton).performClick();
        // The fragment transaction and the list's layout run on the main looper, so they must
        // settle before the list is looked up.
        settle();
        list = main.findViewById(R.id.settings_fragment_recycler_view);
    }

    private static void settle() {
        // Advances the paused main looper by one second, running posted work and anything due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * findViewHolderForAdapterPosition only returns bound, laid-out rows, so without the scroll
     * rows below the screen would give null.
     */
    private View rowAt(int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * An absent type would walk past the end and throw IndexOutOfBoundsException.
     */
    private View row(SettingsType type) {
        int position = 0;
        while (SettingsList.getInstance(context).settingsItems.get(position).getId() != type) position++;
        return rowAt(position);
    }

    /** A tap on the bar at the given fraction of its track; the bar reports when the finger lifts. */
    private static void tapAt(SeekBar bar, float fraction) {
        // x is measured inside the track, so 0 is its left end and 1 its right end. A width of 200
        // with 10 padding on each side and fraction 0.75 gives x = 10 + 0.75 × 180 = 145.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Both events share one time and position, so no drag happens between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private CropActivity openCropScreen() throws Exception {
        // A 200 by 100 gray PNG is written to the default current-bitmap path, and
        // putPathAndRecycleBitmap registers that path for CropActivity, which is built without
        // extras.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        String path = CurrentBitmap.getDefaultPath(context);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CurrentBitmap.putPathAndRecycleBitmap(context, path);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        // The wait lets the photo reach the image view. settle() then lets the frame view lay out
        // before callers measure or draw it.
        Wait.until("photo shown", () -> ((ImageView) crop.findViewById(R.id.cropImage)).getDrawable() != null);
        settle();
        return crop;
    }

    @Test
    public void listShowsTheRowsOfAUserWithoutPremium() {
        // Rows without the shared text view are recorded as "-", so the expected list lines up
        // position by position.
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            TextView text = rowAt(position).findViewById(R.id.settings_fragment_adapter_text);
            texts.add(text == null ? "-" : text.getText().toString());
        }
        // The two premium rows lead the list for a user without premium, and the last row joins
        // the app name with its version string.
        assertEquals(Arrays.asList(context.getString(R.string.get_premium_user), context.getString(R.string.restore_purchase),
                context.getString(R.string.translator_font_size), "-", context.getString(R.string.speaking_rate), "-",
                context.getString(R.string.editor_settings), context.getString(R.string.crop_frame_color),
                context.getString(R.string.image_autosave), context.getString(R.string.feedback),
                context.getString(R.string.reset_tips), context.getString(R.string.help), context.getString(R.string.feedback),
                context.getString(R.string.privacy_policy), context.getString(R.string.eula),
                context.getString(R.string.app_name) + ", v 2.2.1"), texts);
    }

    @Test
    public void textSizeIsStoredAndUsedByTheTranslateScreen() {
        SeekBar bar = row(SettingsType.TEXT_SIZE).findViewById(R.id.seekBar);
        // Tapping three quarters along moves the progress off 14, and the stored text_size must
        // equal the new progress.
        tapAt(bar, 0.75f);
        int size = bar.getProgress();
        assertNotEquals(14, size);
        assertEquals(size, prefs.getInt("text_size", 0));

        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class,
                new Intent(context, TranslateActivity.class).putExtra(TranslateActivity.INPUT_TEXT_KEY, "你好")).setup().get();
        // The input text is sized in sp, so in pixels it is the stored size times scaledDensity; a
        // size of 20 at scaledDensity 2 gives 40 px.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(size * density, ((TextView) translate.findViewById(R.id.inputText)).getTextSize(), 0.01);
    }

    @Test
    public void speechRateIsStoredAndSpeaksTheSample() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the speech service has connected
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The sample can only be spoken after onInit has reported success.
        SeekBar bar = row(SettingsType.SPEECH_SLIDER).findViewById(R.id.seekBar);
        // the fastest rate: VoiceOutput takes 1 as twice the normal rate
        tapAt(bar, 1);
        assertEquals(1f, prefs.getFloat("speech_rate", 0), 0.001f);
        // Moving the bar speaks the app's speech name as a sample through the engine created when
        // the test started.
        assertEquals(context.getString(R.string.app_name_for_speech), shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void blueFrameColourIsStoredAndTheCropScreenDrawsItsFrameInBlue() throws Exception {
        // The colour alert is the latest dialog. Choosing blue and pressing OK stores -3 in
        // border_color.
        row(SettingsType.BORDER_COLOR).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.alert_select_color_blue).performClick();
        colours.findViewById(R.id.positiveButton).performClick();
        assertEquals(-3, prefs.getInt("border_color", 0));

        View frame = openCropScreen().findViewById(R.id.boundsView);
        // The crop screen's bounds view is drawn into an offscreen bitmap and scanned pixel by
        // pixel. Any pixel exactly equal to holo_blue_light shows that the stored colour reached
        // the frame.
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(drawn));
        int blue = context.getColor(android.R.color.holo_blue_light);
        int bluePixels = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (drawn.getPixel(x, y) == blue) bluePixels++;
            }
        }
        assertTrue(bluePixels > 0);
    }

    @Test
    public void autoSaveSwitchIsStored() {
        // The click goes to the row, not the switch. The fallback passed to getBoolean is the old
        // value, so a missing key fails the check.
        View row = row(SettingsType.AUTO_SAVE_IMAGE);
        SwitchCompat autoSave = row.findViewById(R.id.switch1);
        boolean before = autoSave.isChecked();
        row.performClick();
        assertEquals(!before, autoSave.isChecked());
        assertEquals(!before, prefs.getBoolean("auto_save_key", before));
    }

    @Test
    public void resetTipsBringsAShownTipBack() throws Exception {
        CropActivity crop = openCropScreen();
        View tip = crop.findViewById(R.id.crop_tip1);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Tapping the first tip hides it, and a new crop screen also starts with it hidden, so the
        // dismissal outlives the activity.
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, openCropScreen().findViewById(R.id.crop_tip1).getVisibility());

        // The tips row shows a toast and clears that memory, so the next crop screen shows the tip
        // again.
        row(SettingsType.TIPS).performClick();
        assertEquals(context.getString(R.string.reset_tips_result), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, openCropScreen().findViewById(R.id.crop_tip1).getVisibility());
    }

    @Test
    public void feedbackBuildsAnEmailToTheSupportAddressWithTheDeviceLines() {
        row(SettingsType.FEEDBACK).performClick();
        settle();
        // The feedback row opens a bottom sheet. After settle() it is looked up among the
        // activity's fragments, and if it is missing, sheet stays null and the next line throws.
        OptionsBottomSheetFragment sheet = null;
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OptionsBottomSheetFragment) sheet = (OptionsBottomSheetFragment) fragment;
        }
        sheet.requireView().findViewById(R.id.bottom_sheet_bug).performClick();

        // The mail goes out through a chooser. Its inner intent has a mailto: selector so only
        // mail apps answer, the support address as its single recipient, and a body that starts
        // with the prompt and holds the model, system release, app name and version on their own
        // lines.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getSelector().getData().toString());
        assertArrayEquals(new String[]{context.getString(R.string.support_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(context.getString(R.string.bug_report), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(context.getString(R.string.describe_your_problem)));
        assertTrue(body, body.contains(context.getString(R.string.model) + Build.MODEL + "\n"
                + context.getString(R.string.system_version) + Build.VERSION.RELEASE + "\n"
                + context.getString(R.string.application) + context.getString(R.string.app_name) + "\n"
                + context.getString(R.string.version) + "2.2.1"));
    }

    @Test
    public void helpOpens() {
        row(SettingsType.HELP).performClick();
        // Help is found as the started intent and built from it. Its close control is found by a
        // content description equal to the cancel string, and clicking it finishes the activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        ArrayList<View> close = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(close, context.getString(R.string.cancel), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Taps the row, builds PolicyActivity from the intent it started and reads the URL its WebView
     * last loaded. Opening the asset path cut from that URL throws if the page is not packaged,
     * which fails the test.
     */
    private String pageOpenedBy(SettingsType type) throws Exception {
        row(type).performClick();
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl();
        // the page ships with the app
        context.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }

    @Test
    public void privacyPolicyAndEulaOpenTheirPages() throws Exception {
        assertEquals("file:///android_asset/zh_privacy_policy.html", pageOpenedBy(SettingsType.PRIVACY_POLICY));
        assertEquals("file:///android_asset/zh_eula.html", pageOpenedBy(SettingsType.EULA));
    }
}
