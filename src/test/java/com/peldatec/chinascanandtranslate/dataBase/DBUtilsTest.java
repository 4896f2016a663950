/*
 * Tests DBUtils' storage of scans, folders and saved texts, and the migration of a version 1
 * store, under Robolectric. reopen runs the application's private initRealm again, as a restart
 * would, so checks made after it read what was persisted. scan writes a one-byte file into the
 * app's files directory and records its path with saveImage. Each test builds its data, changes it
 * through DBUtils, reopens and reads it back.
 */
package com.peldatec.chinascanandtranslate.dataBase;

import android.app.Application;

import com.peldatec.chinascanandtranslate.ApplicationClass;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;
import com.peldatec.chinascanandtranslate.utils.CustomFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Opens the Realm again with the application's own configuration, as a restart does.
    private void reopen() throws Exception {
        // initRealm is private, so it is reached by reflection and invoked on the running
        // application.
        Method initRealm = ApplicationClass.class.getDeclaredMethod("initRealm");
        initRealm.setAccessible(true);
        initRealm.invoke(app);
    }

    private File scan(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // One byte is enough for the file to exist on disk.
        Files.write(file.toPath(), new byte[]{1});
        DBUtils.saveImage(file.getPath());
        return file;
    }

    private static ArrayList<String> paths(File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) paths.add(file.getPath());
        return paths;
    }

    @Test
    public void scansAreGroupedRenamedAndUngrouped() throws Exception {
        File a = scan("a.jpg"), b = scan("b.jpg"), c = scan("c.jpg");

        // combining, as the scans list does
        String folder = DBUtils.getFolderName(app);
        assertEquals("Combined", folder);
        assertTrue(DBUtils.saveFolder(folder, -1));
        DBUtils.setFolder(folder, paths(a, b));
        assertEquals("Combined 1", DBUtils.getFolderName(app));
        reopen();
        // After a reopen, the ungrouped list holds only c, and the folder holds a and b in the
        // order they were added.
        assertEquals(Collections.singletonList(c), DBUtils.getAllFiles());
        assertEquals(Arrays.asList(a, b), DBUtils.getAllFiles(folder));

        // empty folders go, one sharing its time with a folder that holds scans too
        assertTrue(DBUtils.saveFolder("Other", 5));
        assertFalse(DBUtils.saveFolder("Other", -1));
        assertFalse(DBUtils.renameFolder(folder, "Other"));
        // The first listed folder is the combined one, as the later check on Trip's time shows, so
        // Spare shares its time.
        long time = DBUtils.getAllFoldersFull().get(0).time;
        assertTrue(DBUtils.saveFolder("Spare", time));
        // Renaming moves the scans to the new name; the old name then gives null rather than an
        // empty list.
        assertTrue(DBUtils.renameFolder(folder, "Trip"));
        assertNull(DBUtils.getAllFiles(folder));
        assertEquals(Arrays.asList(a, b), DBUtils.getAllFiles("Trip"));

        // Taking a out leaves b in Trip. Clearing empty folders drops Other and Spare but keeps
        // Trip and its time, although Spare had the same time.
        DBUtils.setFolder(paths(a));
        DBUtils.deleteEmptyFolders();
        ArrayList<CustomFolder> folders = DBUtils.getAllFoldersFull();
        assertEquals(1, folders.size());
        assertEquals("Trip", folders.get(0).name);
        assertEquals(time, folders.get(0).time);
        // With b out as well, Trip is empty and goes too.
        DBUtils.setFolder(paths(b));
        DBUtils.deleteEmptyFolders();
        assertTrue(DBUtils.getAllFoldersFull().isEmpty());

        File renamed = new File(app.getFilesDir(), "d.jpg");
        // Renaming a record onto a path already stored fails. The successful rename leaves the
        // file on disk where it was, which is why the test moves it itself.
        assertFalse(DBUtils.renameImage(a.getPath(), b.getPath()));
        assertTrue(DBUtils.renameImage(a.getPath(), renamed.getPath()));
        assertTrue(a.renameTo(renamed));
        DBUtils.removeImage(b.getPath());
        // A path that was never stored is passed along with c; after the reopen only the renamed
        // scan is left.
        DBUtils.removeImages(new File[]{c, new File("/gone.jpg")});
        reopen();
        assertEquals(Collections.singletonList(renamed), DBUtils.getAllFiles());
    }

    @Test
    public void textsAreSavedRenamedAndDeleted() throws Exception {
        TranslateInfo first = new TranslateInfo();
        first.setInputText("你好");
        DBUtils.saveNewTranslate(first);
        TranslateInfo second = new TranslateInfo();
        second.setName("Menu");
        DBUtils.saveNewTranslate(second);
        // Ids are given from 0 in the order in which texts are saved.
        assertEquals(0, first.getDatabaseId());
        assertEquals(1, second.getDatabaseId());

        first.setOutputText("Hello");
        assertTrue(DBUtils.updateTranslate(first));
        // A name already used by another text is refused, as is an id that no text holds.
        assertFalse(DBUtils.updateTextName(0, "Menu"));
        assertTrue(DBUtils.updateTextName(0, "Greeting"));
        assertFalse(DBUtils.updateTextName(7, "Other"));
        reopen();
        TranslateInfo stored = DBUtils.getTranslateInfo(0);
        assertEquals("Greeting", stored.getName());
        assertEquals("你好", stored.getInputText());
        assertEquals("Hello", stored.getOutputText());
        assertEquals(2, DBUtils.getTextsInfo().size());

        // Deleting by object removes id 0, leaving Menu as the only stored text.
        DBUtils.delete(new ArrayList<>(Collections.singletonList(first)));
        assertNull(DBUtils.getTranslateInfo(0));
        assertEquals("Menu", DBUtils.getTextsInfo().get(0).getName());
    }

    @Test
    public void versionOneFileIsMigrated() throws Exception {
        // A directory named default.realm, holding a version file of 1 and JSON files, stands for
        // the version 1 store; the reopen then migrates it.
        File dir = new File(app.getFilesDir(), "default.realm");
        dir.mkdirs();
        Files.write(new File(dir, "version").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Recognition.json").toPath(), ("[{\"name\":\"Menu\",\"dateTime\":1500000000000,\"text\":\"菜单\",\"isGrouped\":true},"
                + "{\"name\":\"Sign\",\"dateTime\":1600000000000,\"text\":\"出口\",\"isGrouped\":false}]").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Group.json").toPath(), "[{\"name\":\"g\"}]".getBytes(StandardCharsets.UTF_8));
        reopen();

        // Migrated texts take their dateTime as id and date. The output becomes "" and both
        // language ids -1, and Group.json is removed.
        TranslateInfo menu = DBUtils.getTranslateInfo(1500000000000L);
        assertEquals("Menu", menu.getName());
        assertEquals("菜单", menu.getInputText());
        assertEquals("", menu.getOutputText());
        assertEquals(1500000000000L, menu.getDate());
        assertEquals(-1, menu.getInputLanguageId());
        assertEquals(-1, menu.getOutputLanguageId());
        assertFalse(new File(dir, "Group.json").exists());

        // new ids follow the migrated ones
        TranslateInfo text = new TranslateInfo();
        DBUtils.saveNewTranslate(text);
        // The next id is one above the largest migrated one: 1600000000000 + 1.
        assertEquals(1600000000001L, text.getDatabaseId());
        assertEquals(3, DBUtils.getTextsInfo().size());
        scan("a.jpg");
        assertEquals(1, DBUtils.getAllFiles().size());
        // After the migration, new texts and scans are stored, and the version file reads 2.
        assertEquals("2", new String(Files.readAllBytes(new File(dir, "version").toPath()), StandardCharsets.UTF_8));
    }
}
