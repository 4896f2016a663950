/*
 * Drives the scans and results lists of MainActivity under Robolectric and checks the rows they
 * show and the toolbar actions enabled as rows are selected, combined, renamed, ungrouped and
 * deleted. Each test first puts files and records in place through DBUtils. open() then starts
 * MainActivity and taps a drawer button. The helpers shown(), row(), title() and enabled() read
 * the screen back as plain strings, and rename() and confirm() press buttons in the latest dialog.
 * Every helper reads the list field, which only open() sets, so open() must run before any of
 * them.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.MainActivity;
import com.peldatec.chinascanandtranslate.activities.TranslateActivity;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1200dp height matters because shown() and row() only see rows the list has laid out as
 * children, so a short screen would hide the lower rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ListsTest {
    /**
     * Milliseconds in one day. scan() multiplies it by an age in days to back-date a file, so 3
     * days sets the time 259200000 ms back.
     */
    private static final long DAY = 86400000L;
    /**
     * The activity and list fields below are both set by open(). list is the opened fragment's
     * list view, whose children are the rows read by every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ViewGroup list;

    // Started from the splash with the consent already given, then the drawer item is tapped.
    private void open(int drawerButton, int listId) {
        // Android starts the manifest's providers with the app, Robolectric only when one is used
        app.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + app.getPackageName() + ".com.squareup.picasso")).close();
        // The flag goes into the package-named preferences file. apply() updates the in-memory
        // copy at once, so the activity built on the next line already reads true.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("gdpr_was_shown", true).apply();
        // The OPENED_FROM_SPLASH extra matches the intent the splash sends. setup() takes the
        // activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.OPENED_FROM_SPLASH, true)).setup().get();
        activity.findViewById(drawerButton).performClick();
        // The assignment inside the lambda keeps the found view in list. The wait needs at least
        // one row, so a list that stays empty fails here with a timeout.
        Wait.until("the list", () -> (list = activity.findViewById(listId)) != null && list.getChildCount() > 0);
    }

    // The rows on screen, each as its shown texts.
    private String shown() {
        // lets the list lay out its changed rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Each row becomes its visible texts joined by spaces, and the rows are joined by "|". A
        // header reads "Today 1", and an empty list gives the empty string.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join(" ", texts));
        }
        return String.join("|", rows);
    }

    /**
     * Depth-first walk that adds the text of every shown, non-empty TextView in layout order.
     * Views hidden themselves or through a parent are skipped, and so are blank labels, but a
     * count of "0" is kept.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Matches a whole text only, so "Trip" finds a row that reads "Trip" but not one that reads
     * "Old trip". shown() runs first so pending layout is done, and on a miss the error lists what
     * was on screen.
     */
    private View row(String text) {
        shown();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            if (texts.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + shown());
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Titles of the enabled toolbar items in menu order, joined by commas. Disabled items, such as
     * Combine while one row is selected, are left out.
     */
    private String enabled() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isEnabled()) titles.add(menu.getItem(i).getTitle().toString());
        return String.join(",", titles);
    }

    /**
     * Sends the item id to the activity through Robolectric, as a tap on that toolbar action
     * would.
     */
    private void click(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
    }

    // Types the name into the rename alert and presses OK; the alert's error line is returned.
    private static TextView rename(String name) {
        // The latest dialog is the rename alert just opened. When a name is refused it stays open,
        // so a second call types into the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_rename_edit_text)).setText(name);
        dialog.findViewById(R.id.positiveButton).performClick();
        return dialog.findViewById(R.id.alert_rename_error);
    }

    /**
     * Presses OK on the latest dialog; the tests use it for the delete confirmation.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /**
     * Writes a one-byte file into the files dir, back-dates it by daysOld days and registers its
     * path with DBUtils. Ages 0, 3 and 30 land under Today, Last 7 days and Earlier. The assert
     * makes a failed setLastModified show up here, not as a wrong header later.
     */
    private File scan(String name, long daysOld) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{1});
        assertTrue(file.setLastModified(System.currentTimeMillis() - daysOld * DAY));
        DBUtils.saveImage(file.getPath());
        return file;
    }

    @Test
    public void scansAreListedCombinedRenamedUngroupedAndDeleted() throws Exception {
        File a = scan("a.jpg", 0), b = scan("b.jpg", 3), c = scan("c.jpg", 30);
        // a folder whose only scan is gone from the storage, until the next clean-up
        File gone = scan("gone.jpg", 40);
        // The folder takes the gone file's time, 40 days back, so it sorts under Earlier after
        // c.jpg.
        assertTrue(DBUtils.saveFolder("Old trip", gone.lastModified()));
        DBUtils.setFolder("Old trip", new ArrayList<>(Collections.singletonList(gone.getPath())));
        assertTrue(gone.delete());
        open(R.id.menuScansButton, R.id.scans_fragment_recycler_view);
        assertEquals("Scans", title());
        // Earlier counts two entries, c.jpg and the folder. The folder shows 0 scans because its
        // only file no longer exists, yet it is still listed.
        assertEquals("Today 1|a.jpg|Last 7 days 1|b.jpg|Earlier 2|c.jpg|0 Old trip", shown());

        // The long click starts selection mode. With one scan selected, Rename is offered and
        // Combine is not.
        row("a.jpg").performLongClick();
        assertEquals("Select all,Rename,Delete", enabled());
        row("b.jpg").performClick();
        assertEquals("Selected: 2", title());
        assertEquals("Select all,Combine,Delete", enabled());
        // a.jpg and b.jpg become one folder, Combined, holding 2 scans. It sits under Today with a
        // count of 1, and the Last 7 days header goes because b.jpg is now inside the folder.
        click(R.id.scans_menu_combine);
        assertEquals("Today 1|2 Combined|Earlier 1|c.jpg", shown());

        row("Combined").performLongClick();
        // A selected folder also offers Ungroup.
        assertEquals("Select all,Ungroup,Rename,Delete", enabled());
        click(R.id.scans_menu_rename);
        // A name with a slash is refused, the error line is filled in, and the alert stays open.
        TextView error = rename("a/b");
        assertEquals("The name cannot contain /", error.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second try in the same alert is accepted, which closes the alert and renames the
        // folder.
        rename("Trip");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Today 1|2 Trip|Earlier 1|c.jpg", shown());

        // a file may not take the name of another scan, even one inside a folder
        row("c.jpg").performLongClick();
        click(R.id.scans_menu_rename);
        // a.jpg now lives inside the Trip folder, yet its name still counts as taken.
        assertEquals("This name already exists", rename("a.jpg").getText().toString());
        assertTrue(c.exists());
        // nor that of a folder on the storage: the scan keeps its own name
        assertTrue(new File(app.getFilesDir(), "d.jpg").mkdir());
        assertEquals("This name already exists", rename("d.jpg").getText().toString());
        // The database still lists only c.jpg under its own path, so the refused rename changed
        // neither the storage nor the records.
        assertEquals(Collections.singletonList(c), DBUtils.getAllFiles());
        // Cancel closes the alert, but selection mode stays on with c.jpg still selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Tapping the selected c.jpg deselects it. With nothing selected, only Select all stays
        // enabled.
        row("c.jpg").performClick();
        assertEquals("Select all", enabled());
        row("Trip").performClick();
        // Ungroup puts a.jpg and b.jpg back as single rows under their own date headers and
        // removes the folder record.
        click(R.id.scans_menu_recombine);
        assertEquals("Today 1|a.jpg|Last 7 days 1|b.jpg|Earlier 1|c.jpg", shown());
        assertTrue(DBUtils.getAllFoldersFull().isEmpty());

        row("a.jpg").performLongClick();
        row("b.jpg").performClick();
        click(R.id.scans_menu_combine);
        row("c.jpg").performLongClick();
        // Select all picks every row, including the new folder, and its title turns into Deselect
        // all.
        click(R.id.scans_select_all);
        assertEquals("Deselect all,Combine,Delete", enabled());
        // After the confirmation the files are gone from storage, files and folders are gone from
        // the database, and no rows are left.
        click(R.id.scans_menu_delete);
        confirm();
        assertEquals("", shown());
        assertFalse(a.exists() || b.exists() || c.exists());
        assertTrue(DBUtils.getAllFiles().isEmpty());
        assertTrue(DBUtils.getAllFoldersFull().isEmpty());
    }

    @Test
    public void textsAreListedOpenedRenamedAndDeleted() throws Exception {
        // a text kept by the previous version of the app
        File dir = new File(app.getFilesDir(), "default.realm");
        // The directory holds a version file and a Recognition.json array with one record: a name,
        // a millisecond time, the text and a grouping flag.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "version").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Recognition.json").toPath(), "[{\"name\":\"Old\",\"dateTime\":1500000000000,\"text\":\"出口\",\"isGrouped\":false}]".getBytes(StandardCharsets.UTF_8));
        // A text saved through DBUtils with no time set; it is listed under Today.
        TranslateInfo menu = new TranslateInfo();
        menu.setName("Menu");
        menu.setInputText("菜单");
        DBUtils.saveNewTranslate(menu);

        open(R.id.menuResultsButton, R.id.texts_fragment_recycler_view);
        assertEquals("Results", title());
        String shown = shown();
        // Only the ends are compared because the Menu row also shows its save time, which changes
        // from run to run. The old record's time uses the default locale and the pattern
        // yyyy-MM-dd HH.mm.ss, so the expected string follows the runner's time zone.
        assertTrue(shown, shown.startsWith("Today 1|Menu ") && shown.endsWith("|Earlier 1|Old " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault()).format(1500000000000L)));

        // Outside selection mode a plain tap opens TranslateActivity. Building that activity from
        // the captured intent checks that it carries the saved input text.
        row("Menu").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), opened.getComponent().getClassName());
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, opened).setup().get();
        assertEquals("菜单", ((TextView) translate.findViewById(R.id.inputText)).getText().toString());

        row("Menu").performLongClick();
        assertEquals("Select all,Rename,Delete", enabled());
        row("Old").performClick();
        // With both texts selected, Select all reads Deselect all, and Rename is disabled for more
        // than one text.
        assertEquals("Deselect all,Delete", enabled());
        // Deselecting Old leaves only Menu selected for the rename.
        row("Old").performClick();
        click(R.id.text_menu_rename);
        // Text names must be unique, so Old is refused. The following call types into the same
        // open alert.
        assertEquals("This name already exists", rename("Old").getText().toString());
        rename("Dinner");
        // The record is looked up by the database id that saveNewTranslate gave the object, so the
        // rename was stored and not only shown.
        assertEquals("Dinner", DBUtils.getTranslateInfo(menu.getDatabaseId()).getName());

        row("Old").performLongClick();
        click(R.id.text_menu_delete);
        confirm();
        // Deleting Old leaves a single text, the renamed one, still under Today.
        assertEquals(1, DBUtils.getTextsInfo().size());
        assertTrue(shown().startsWith("Today 1|Dinner "));
    }
}
