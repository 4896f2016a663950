/*
 * Robolectric tests of the languages database as the app opens it through Database.INSTANCE and
 * reads it through AllLanguagesList. One test checks the rows seeded into a new file and the
 * locale lookup. The other writes a version-1 file by hand and checks what opening it leaves. Each
 * test closes the database it opened.
 */
package com.peldatec.languageslist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LanguagesDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the same list the app reads, over the DAO of the given database, so the checks go
     * through DatabaseUtils.
     */
    private AllLanguagesList openLanguages(AppDatabase database) {
        return new AllLanguagesList(new DatabaseUtils(Database.INSTANCE.provideYourDao(database), context));
    }

    @Test
    public void newDatabaseIsSeededWithEveryLanguageNameAndIcon() {
        AppDatabase database = Database.INSTANCE.provideYourDatabase(context);
        AllLanguagesList languages = openLanguages(database);

        // The seed holds 119 rows, so changing the seed data means updating this count and the
        // fixed ids checked below.
        assertEquals(119, languages.getLanguageCount());
        for (int position = 0; position < languages.getLanguageCount(); position++) {
            LanguageInfoApp language = languages.getLanguageInfo(languages.getLanguageId(position));
            assertFalse(language.getName().isEmpty());
            // The full code is used as the failure message, so an icon id that gives no drawable
            // names its language.
            assertNotNull(language.getFullCode(), context.getDrawable(language.getIcon()));
        }
        assertEquals("Chinese (Simplified)", languages.getName(114));

        int english = languages.getEnglishId();
        assertEquals("en_GB", languages.getLanguageInfo(english).getFullCode());
        assertEquals(16, languages.getLanguageID("de", "DE"));
        // a system locale that matches no row falls back to English
        assertEquals(english, languages.getLanguageID("xx", "YY"));
        database.close();
    }

    @Test
    public void versionOneFileIsMigrated() {
        // the application has already created the current file at start
        context.deleteDatabase("languages_database");
        // Plain SQLite writes this file, so it holds just the old table, one row and the version
        // set below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("languages_database"), null);
        old.execSQL("CREATE TABLE IF NOT EXISTS `LanguageInfoDB` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `iso_639_2` TEXT NOT NULL, `iso_639_1` TEXT NOT NULL, `isGoogleOcr` INTEGER NOT NULL, `offlineFirebaseCode` TEXT, `huaweiCode` TEXT, `fullCode` TEXT NOT NULL, `nameRes` TEXT NOT NULL, `id` INTEGER NOT NULL, `iconRes` TEXT NOT NULL)");
        old.execSQL("insert into languageinfodb(iso_639_2, iso_639_1, isGoogleOcr, fullCode, nameRes, id, iconRes) values (?, ?, 1, ?, ?, ?, ?)",
                new Object[]{"Chi", "zh-Hant", "zh-Hant_TW", "ChineseTraditional", 115, "ic_taiwan"});
        old.setVersion(1);
        old.close();

        AppDatabase database = Database.INSTANCE.provideYourDatabase(context);
        Cursor cursor = database.query("select iconRes from languageinfodb where id = ?", new Object[]{115});
        cursor.moveToFirst();
        // The old row must now carry ic_china, and the count of one shows that opening the
        // upgraded file adds no seed rows.
        assertEquals("ic_china", cursor.getString(0));
        cursor.close();
        assertEquals(1, openLanguages(database).getLanguageCount());
        database.close();
    }
}
