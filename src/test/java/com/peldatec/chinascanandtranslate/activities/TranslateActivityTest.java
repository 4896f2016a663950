/*
 * Robolectric tests for TranslateActivity: translating scanned text and storing it, falling back
 * to a second service, the alerts for empty input, no network, unsupported speech and unsaved
 * changes, and reopening, copying, sharing and speaking a stored record. Setup waits for the app's
 * default language pair, remembers it and sets Chinese to German; @After restores it. Activities
 * start with an inputText extra, as after a scan, or a databaseId extra, as from the texts list.
 * translate() presses the centre button and polls until the language bar reports its UI available
 * again.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.ServerSetting;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.VoiceOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    /**
     * Language ids as the app numbers them, stored as ints in preferences.
     */
    private static final int GERMAN = 16, CHINESE = 114;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(context);
    /**
     * The pair found before the test, put back afterwards.
     */
    private int first, second;

    @Before
    public void chineseToGerman() {
        // the application writes its default pair on a thread of its own at start
        Wait.until("default languages", () -> preferences.getInt("first_language_key", -1) != -1);
        first = preferences.getInt("first_language_key", -1);
        second = preferences.getInt("second_language_key", -1);
        preferences.putInt("first_language_key", CHINESE).putInt("second_language_key", GERMAN).apply();
        AlertUtils.dismissAlerts();
    }

    @After
    public void restorePreferences() {
        // the app keeps its preferences object in a static that outlives the test
        preferences.putInt("first_language_key", first).putInt("second_language_key", second).remove("text_size").apply();
    }

    private TranslateActivity start(Intent intent) {
        return Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
    }

    private TranslateActivity scanned(String text) {
        return start(new Intent(context, TranslateActivity.class).putExtra("inputText", text));
    }

    /** A stored German to Chinese record, opened from the texts list. */
    private TranslateActivity openRecord() {
        // saveNewTranslate is expected to give info its database id, which the intent then
        // carries.
        TranslateInfo info = new TranslateInfo();
        info.setInputText("Hallo Welt");
        info.setOutputText("你好世界");
        info.setInputLanguageId(GERMAN);
        info.setOutputLanguageId(CHINESE);
        DBUtils.saveNewTranslate(info);
        return start(new Intent(context, TranslateActivity.class).putExtra("databaseId", info.getDatabaseId()));
    }

    private static String text(TranslateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.body)).getText().toString();
    }

    /** A key delivered as Android delivers it, through the focused window's input stages. */
    private static void typeKey(TranslateActivity activity, int keyCode) {
        // Unlike setText, this path runs the focused view's key handling as a hardware keyboard
        // would. The window first gets focus so the keys reach the focused EditText, and the
        // looper is idled before and after.
        ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        window.windowFocusChanged(true);
        shadowOf(getMainLooper()).idle();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(getMainLooper()).idle();
    }

    private static void translate(TranslateActivity activity) {
        activity.findViewById(R.id.centerButton).performClick();
        // The bar is taken to be unavailable while a request runs, so this waits for the request
        // to end.
        Wait.until("the answer", () -> activity.languageBar.isUIAvailable());
    }

    @Test
    public void scannedTextIsTranslatedShownAndStored() {
        TranslateActivity activity = scanned(" 你好 ");
        // The record is stored as soon as the activity opens, before any translation, with the
        // surrounding spaces trimmed.
        long id = activity.translateInfo.getDatabaseId();
        assertEquals("你好", DBUtils.getTranslateInfo(id).getInputText());

        translate(activity);

        // The expected answer is the input behind a locale tag; the same text and the Chinese to
        // German pair from preferences land in the stored record.
        assertEquals("[de_DE] 你好", text(activity, R.id.outputText));
        TranslateInfo stored = DBUtils.getTranslateInfo(id);
        assertEquals("[de_DE] 你好", stored.getOutputText());
        assertEquals(CHINESE, stored.getInputLanguageId());
        assertEquals(GERMAN, stored.getOutputLanguageId());
    }

    @Test
    public void lingvanexFailingFallsBackToAcsAndBothFailingGiveTheTranslateAlert() throws Exception {
        String stub = System.getProperty("stub.server.url");
        boolean[] acsDown = {false};
        // stands between the app and the stub server: Lingvanex answers 503, ACS is passed on
        ServerSetting.pointedAt(exchange -> {
            int status = 503;
            byte[] answer = new byte[0];
            if (exchange.getRequestURI().getPath().equals("/api/translate") && !acsDown[0]) {
                HttpURLConnection acs = (HttpURLConnection) new URL(stub + exchange.getRequestURI()).openConnection();
                acs.setDoOutput(true);
                acs.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                status = acs.getResponseCode();
                answer = acs.getInputStream().readAllBytes();
            }
            // Length -1 tells HttpExchange there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        }, () -> {
            TranslateActivity activity = scanned("你好");
            translate(activity);
            // The first service failing, the answer comes from the forwarded one, with its shorter
            // tag.
            assertEquals("[de] 你好", text(activity, R.id.outputText));

            // Now both fail, so the translate error alert becomes the latest dialog.
            acsDown[0] = true;
            translate(activity);
            assertEquals(context.getString(R.string.alert_translate_error_text), alertText());
        });
    }

    @Test
    public void emptyInputGivesItsAlert() {
        // Input of only spaces counts as empty; the alert appears at once, with no wait.
        scanned("  ").findViewById(R.id.centerButton).performClick();
        assertEquals(context.getString(R.string.alert_input_text_is_empty_text), alertText());
    }

    @Test
    public void noNetworkGivesItsAlert() {
        // A null active network makes the device look offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        translate(scanned("你好"));
        assertEquals(context.getString(R.string.alert_no_internet_text), alertText());
    }

    @Test
    public void reopenedRecordShowsBothTextsItsLanguagesAndTheTextSize() {
        // A text_size of 20 is expected in sp, that is 20 times scaledDensity pixels.
        preferences.putInt("text_size", 20).apply();
        TranslateActivity activity = openRecord();

        assertEquals("Hallo Welt", text(activity, R.id.inputText));
        assertEquals("你好世界", text(activity, R.id.outputText));
        // The labels and the language bar follow the record's German to Chinese pair, not the
        // Chinese to German pair set in setup.
        assertEquals("German", text(activity, R.id.input_language_label));
        assertEquals("Chinese (Simplified)", text(activity, R.id.output_language_label));
        assertEquals(GERMAN, activity.languageBar.getFirstLanguageId());
        assertEquals(CHINESE, activity.languageBar.getSecondLanguageId());
        float px = 20 * activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px, ((TextView) activity.findViewById(R.id.outputText)).getTextSize(), 0.01);
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        openRecord().findViewById(R.id.icon_copy_output).performClick();
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("你好世界", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsBothTextsWithTheirLanguages() {
        TranslateActivity activity = openRecord();
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Each block is a three-letter language line, then the text; blocks are separated by a
        // blank line.
        assertEquals("Deu\nHallo Welt\n\nChi\n你好世界", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakingSaysTheTextInItsLanguageOnlyWhereSpeechIsSupported() {
        TranslateActivity activity = openRecord();
        // The TextToSpeech engine is read from the VoiceOutput singleton and reported initialised;
        // a connectivity broadcast followed by idling precedes each attempt.
        TextToSpeech tts = ReflectionHelpers.getField(VoiceOutput.getInstance(context), "mTextToSpeech");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.icon_vocalize_input).performClick();
        // With no German voice available, pressing speak gives the not-supported alert and nothing
        // is spoken.
        assertEquals(context.getString(R.string.alert_language_not_supported_text), alertText());
        assertNull(shadowOf(tts).getLastSpokenText());

        // Once German is available, the same press speaks the input with the German locale.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.icon_vocalize_input).performClick();
        assertEquals("Hallo Welt", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.GERMAN, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        TranslateActivity unchanged = openRecord();
        // An unchanged record closes at once without asking.
        unchanged.findViewById(R.id.backButton).performClick();
        assertTrue(unchanged.isFinishing());

        TranslateActivity activity = openRecord();
        EditText input = activity.findViewById(R.id.inputText);
        input.setText("Guten Ta");
        // the last letter typed on a hardware keyboard
        input.requestFocus();
        input.setSelection(input.length());
        // The key goes through input handling, completing "Guten Tag", after which back is
        // expected to ask.
        typeKey(activity, KeyEvent.KEYCODE_G);
        activity.findViewById(R.id.backButton).performClick();
        assertEquals(context.getString(R.string.alert_unsaved_change_text), alertText());
        // Confirming saves and closes: the record keeps the edited input and has no output text.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        assertTrue(activity.isFinishing());
        TranslateInfo saved = DBUtils.getTranslateInfo(activity.translateInfo.getDatabaseId());
        assertEquals("Guten Tag", saved.getInputText());
        assertNull(saved.getOutputText());
    }
}
