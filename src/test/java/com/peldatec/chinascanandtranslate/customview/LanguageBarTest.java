/*
 * Checks the crop screen's language bar under Robolectric: choosing the input and output
 * languages, swapping them, and the list of recent and all languages. Before each test it waits
 * until the app's start-up thread has written default languages, then stores English to German,
 * opens CropActivity and keeps its bar. The helpers tap a view and then run the main looper,
 * scroll the list so that a row is bound, and map a language id to its row among all languages at
 * the end of the list. Each test reads back the bar's short names and the stored language keys.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.CropActivity;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language bar of the crop screen: its list, choice, swap and history.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageBarTest {
    /**
     * Language ids as stored under first_language_key and second_language_key and as
     * getLanguagePosition takes them.
     */
    private static final int AMHARIC = 1, GERMAN = 16, ENGLISH = 19, SPANISH = 24, FRENCH = 29, ITALIAN = 48, CHINESE = 114;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
    private CropActivity activity;
    private LanguageBar bar;

    @Before
    public void openCropScreen() {
        // The app sets its default languages on a thread at start; the user has since chosen
        // English to German.
        Wait.until("the default languages", () -> prefs.getInt("first_language_key", -1) != -1);
        // The chain also clears the other stored values, so each test starts with only these two
        // languages set.
        prefs.remove("first_language_key").clear().putInt("first_language_key", ENGLISH).putInt("second_language_key", GERMAN).apply();
        activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        bar = activity.findViewById(R.id.languageBar);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs one simulated second of the main looper so that work posted by the click has run
        // before the next check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Scrolling and then idling lets the list lay out and bind that position;
        // findViewHolderForAdapterPosition returns null for an unbound row, which would throw
        // here.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of a language among all languages, which end the list. */
    private View rowOf(int languageId) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // All languages end the list, so their offset is the item count less their number. With
        // two headers and five recent languages it is 7, which puts Afrikaans, the first of them,
        // at row 7.
        return row(list.getAdapter().getItemCount() - bar.allLanguagesList.getLanguageCount()
                + bar.allLanguagesList.getLanguagePosition(languageId));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.languageTitle)).getText().toString();
    }

    @Test
    public void pickedInputAndOutputLanguagesAreStoredAndShown() {
        // The bar shows a three-letter short name for each chosen language.
        assertEquals("Eng", text(R.id.firstLanguageText));
        assertEquals("Deu", text(R.id.secondLanguageText));

        tap(R.id.firstLanguageContainer);
        rowOf(CHINESE).performClick();
        tap(R.id.secondLanguageContainer);
        rowOf(FRENCH).performClick();
        // back closes the list, not the screen
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(activity.isFinishing());
        assertNull(bar.languageListView.getParent());
        assertEquals(CHINESE, prefs.getInt("first_language_key", -1));
        assertEquals(FRENCH, prefs.getInt("second_language_key", -1));
        assertEquals("Chi", text(R.id.firstLanguageText));
        assertEquals("Fra", text(R.id.secondLanguageText));
        // Chinese is reported with the ISO code zh-Hans.
        assertEquals("zh-Hans", bar.getFirstLanguageInfo().getIso_639_1());
    }

    @Test
    public void languagesSwapOnlyWhenTheOutputLanguageCanBeRecognised() {
        tap(R.id.firstLanguageContainer);
        // The swap works while the input list is open and exchanges English and German.
        tap(R.id.changeLanguagesButton);
        assertEquals("Deu", text(R.id.firstLanguageText));
        assertEquals("Eng", text(R.id.secondLanguageText));

        tap(R.id.secondLanguageContainer);
        rowOf(AMHARIC).performClick();
        // Amharic can't be the input language, so this swap leaves both sides as they were.
        tap(R.id.changeLanguagesButton);
        assertEquals("Deu", text(R.id.firstLanguageText));
        assertEquals("Amh", text(R.id.secondLanguageText));

        // Closing the list stores the choices: German in, Amharic out.
        tap(R.id.closeButton);
        assertEquals(GERMAN, prefs.getInt("first_language_key", -1));
        assertEquals(AMHARIC, prefs.getInt("second_language_key", -1));
    }

    @Test
    public void listOffersTheLastFiveThenAllAndOnlyRecognisableInputLanguages() {
        int[] earlier = {ENGLISH, GERMAN, FRENCH, ITALIAN, SPANISH};
        // Seeds the five recent input languages, newest first.
        for (int i = 0; i < earlier.length; i++) {
            prefs.putInt(SharedPreferencesUtils.LAST_INPUT_LANGUAGES_KEYS[i], earlier[i]);
        }
        prefs.apply();
        tap(R.id.firstLanguageContainer);
        rowOf(CHINESE).performClick();
        tap(R.id.closeButton);

        // Chinese goes first and the oldest drops out
        int[] last = {CHINESE, ENGLISH, GERMAN, FRENCH, ITALIAN};
        for (int i = 0; i < last.length; i++) {
            assertEquals(last[i], prefs.getInt(SharedPreferencesUtils.LAST_INPUT_LANGUAGES_KEYS[i], -1));
        }
        tap(R.id.firstLanguageContainer);
        // Row 0 is a header and rows 1 to 5 are the recent languages. Only the current input
        // language, Chinese, shows the select arrow.
        assertEquals("Recent languages", ((TextView) row(0)).getText().toString());
        assertEquals("Chinese (Simplified)", title(row(1)));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.selectArrow).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.selectArrow).getVisibility());
        assertEquals("Italian", title(row(5)));
        // A second header follows the recent rows, and then all languages.
        assertEquals("Languages", ((TextView) row(6)).getText().toString());
        assertEquals("Afrikaans", title(row(7)));
        // Amharic can't be recognised: offered for the output only
        assertEquals(View.GONE, rowOf(AMHARIC).getVisibility());
        tap(R.id.secondLanguageContainer);
        assertEquals(View.VISIBLE, rowOf(AMHARIC).getVisibility());
    }
}
