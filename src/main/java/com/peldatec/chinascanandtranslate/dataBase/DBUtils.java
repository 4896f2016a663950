/*
 * Static helpers that keep three kinds of Realm rows: scanned image paths, named folders that
 * group them, and saved translation records. Most methods open the default Realm, do their work
 * inside one transaction and close it again, so results are copied into plain objects before
 * returning. A file belongs to a folder through the folder name stored on its row, with an empty
 * string meaning no folder. Larger operations such as renaming an image or a folder call the
 * smaller helpers one after another, and each helper opens its own Realm, so the steps are
 * committed separately.
 */
package com.peldatec.chinascanandtranslate.dataBase;

import android.content.Context;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;
import com.peldatec.chinascanandtranslate.utils.CustomFolder;

import darthkilersprojects.com.log.L;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class DBUtils {
    private static final String TAG = "DB";

    /**
     * Inserts or overwrites the row keyed by path. A new ScanFile carries an empty folder, so
     * saving a path that is already stored moves it back out of its folder.
     */
    public static void saveImage(String path) {
        L.show(TAG, "saveImage=" + path);
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        ScanFile scanFile = new ScanFile(path);
        realm.insertOrUpdate(scanFile);
        realm.commitTransaction();
        realm.close();
    }

    public static void removeImage(String path) {
        L.show(TAG, "remove image=" + path);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // When no row has this path, getScanFile returns null and the next line throws. The
            // catch handles that, and the empty transaction still commits.
            ScanFile scanFile = getScanFile(new ScanFile(path).getFilePath(), realm);
            // Deletes by querying on the primary key, so at most one row matches.
            RealmResults<ScanFile> matches = realm.where(ScanFile.class).equalTo("filePath", scanFile.getFilePath()).findAll();
            matches.deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Runs the same lookup and delete as removeImage for every file, but inside one transaction,
     * so a file without a row does not stop the rest.
     */
    public static void removeImages(File[] files) {
        L.show(TAG, "remove images count=" + files.length);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        for (File file : files) {
            try {
                ScanFile scanFile = getScanFile(new ScanFile(file.getAbsolutePath()).getFilePath(), realm);
                RealmResults<ScanFile> matches = realm.where(ScanFile.class).equalTo("filePath", scanFile.getFilePath()).findAll();
                matches.deleteAllFromRealm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        realm.commitTransaction();
        realm.close();
        // Runs after the commit and close because deleteEmptyFolders opens its own Realm instances
        // and must see the deletions.
        deleteEmptyFolders();
    }

    /**
     * Returns false and changes nothing when newPath already has a row. Otherwise it replaces the
     * old row with a fresh one, and since saveImage writes an empty folder, the renamed image
     * leaves any folder it was in.
     */
    public static boolean renameImage(String path, String newPath) {
        L.show(TAG, "rename path=" + path + " new path=" + newPath);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ScanFile scanFile = realm.where(ScanFile.class).equalTo("filePath", newPath).findFirst();
        realm.commitTransaction();
        realm.close();
        if (scanFile != null) return false;

        removeImage(path);
        saveImage(newPath);
        return true;
    }

    /**
     * Returns only rows with an empty folder, that is, images not in any folder. Paths whose file
     * no longer exists on disk are skipped but left in the database.
     */
    public static ArrayList<File> getAllFiles() {
        L.show(TAG, "get all files");
        ArrayList<File> files = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<ScanFile> filesList = realm.where(ScanFile.class).equalTo("folder", "").findAll();
        for (ScanFile scanFile : filesList) {
            File file = new File(scanFile.getFilePath());
            if (file.exists()) files.add(file);
        }
        realm.commitTransaction();
        realm.close();
        return files;
    }

    /**
     * Returns null rather than an empty list when no folder row has this name. renameFolder treats
     * null as nothing to do, and deleteEmptyFolders treats it like an empty folder.
     */
    public static ArrayList<File> getAllFiles(String folderName) {
        L.show(TAG, "get all files for folder=" + folderName);
        ArrayList<File> files = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ScanFolder folder = realm.where(ScanFolder.class).equalTo("folderName", folderName).findFirst();

        if (folder == null) {
            realm.close();
            return null;
        }
        RealmResults<ScanFile> filesList = realm.where(ScanFile.class).equalTo("folder", folder.getFolderName()).findAll();
        for (ScanFile scanFile : filesList) {
            File file = new File(scanFile.getFilePath());
            if (file.exists()) files.add(file);
        }
        realm.close();
        return files;
    }

    private static ScanFile getScanFile(String key, Realm realm) {
        return realm.where(ScanFile.class).equalTo("filePath", key).findFirst();
    }


    /**
     * Collects the names of all folder rows; it serves deleteEmptyFolders and getFolderName.
     */
    private static ArrayList<String> getAllFolders() {
        L.show(TAG, "get all folders");
        ArrayList<String> folders = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmResults<ScanFolder> folderRows = realm.where(ScanFolder.class).findAll();
        for (ScanFolder scan : folderRows) {
            folders.add(scan.getFolderName());
        }
        realm.close();
        return folders;
    }

    /**
     * Pairs each folder name with its stored timestamp. The values are read into new CustomFolder
     * objects while the Realm is still open.
     */
    public static ArrayList<CustomFolder> getAllFoldersFull() {
        L.show(TAG, "get all folders list with date");

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        final RealmResults<ScanFolder> folderRows = realm.where(ScanFolder.class).findAll();

        ArrayList<CustomFolder> folders = new ArrayList<>();

        for (ScanFolder scanFolder : folderRows) {
            String name = scanFolder.getFolderName();
            long time = scanFolder.getDateTime();
            folders.add(new CustomFolder(name, time));
        }

        realm.commitTransaction();
        realm.close();
        return folders;
    }

    /**
     * A time of -1 keeps the current-time stamp set by the ScanFolder constructor. insert, unlike
     * insertOrUpdate, throws on an existing primary key, so saving a name that already exists
     * returns false.
     */
    public static boolean saveFolder(String folderTitle, long time) {
        L.show(TAG, "save foder=" + folderTitle + " time=" + time);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ScanFolder scanFolder = new ScanFolder(folderTitle);
        if (time != -1) scanFolder.setDateTime(time);
        try {
            realm.insert(scanFolder);
        } catch (Exception e) {
            e.printStackTrace();
            realm.close();
            return false;
        }
        realm.commitTransaction();
        realm.close();
        return true;
    }

    /**
     * Assigns the folder to each listed path that has a row; paths without a row are ignored.
     * Nothing changes when the folder row itself does not exist.
     */
    public static void setFolder(String folderName, ArrayList<String> files) {
        L.show(TAG, "set folder=" + folderName + "  for files count=" + files.size());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ScanFolder folder = realm.where(ScanFolder.class).equalTo("folderName", folderName).findFirst();
        if (folder == null) {
            realm.close();
            return;
        }

        for (String file : files) {
            ScanFile scanFile = realm.where(ScanFile.class).equalTo("filePath", file).findFirst();

            if (scanFile != null) {
                scanFile.setFolder(folderName);
                realm.insertOrUpdate(scanFile);
            }
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Clears the folder of each listed path by setting an empty string. Folder rows are not
     * touched, so a folder emptied this way stays until deleteEmptyFolders removes it.
     */
    public static void setFolder(ArrayList<String> files) {
        L.show(TAG, "set null folder fo filse count=" + files.size());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        for (String file : files) {
            ScanFile scanFile = realm.where(ScanFile.class).equalTo("filePath", file).findFirst();

            if (scanFile != null) {
                scanFile.setFolder("");
                realm.insertOrUpdate(scanFile);
            }
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Creates a folder row under the new name with the old timestamp, moves the old folder's files
     * to it, then deletes the old row. Example: renaming A to B when B already exists makes
     * saveFolder return false and leaves A unchanged. Files missing on disk are not returned by
     * getAllFiles, so their rows keep the old name.
     */
    public static boolean renameFolder(String oldFolderName, String newFolderName) {
        L.show(TAG, "rename folder=" + oldFolderName + " in=" + newFolderName);
        ArrayList<File> oldFolderFiles = getAllFiles(oldFolderName);

        // A missing old folder counts as success.
        if (oldFolderFiles == null) return true;
        long time = -1;

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // requireNonNull turns a missing row into an exception. The catch leaves time at -1,
            // so the new folder gets the current time.
            time = Objects.requireNonNull(realm.where(ScanFolder.class).equalTo("folderName", oldFolderName).findFirst()).getDateTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
        realm.close();

        ArrayList<String> files = new ArrayList<>();
        for (File f : oldFolderFiles) files.add(f.getAbsolutePath());
        if (!saveFolder(newFolderName, time)) return false;
        setFolder(newFolderName, files);
        deleteFolder(oldFolderName);
        return true;
    }

    /**
     * Removes only the folder row; file rows that still name this folder are kept.
     */
    private static void deleteFolder(String oldFolderName) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ScanFolder folder = realm.where(ScanFolder.class).equalTo("folderName", oldFolderName).findFirst();
        if (folder == null) { realm.close(); return; }
        folder.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Drops every folder row whose name yields no file that still exists on disk, including
     * folders whose rows point only at deleted files. File rows are left as they are.
     */
    public static void deleteEmptyFolders() {
        L.show(TAG, "delete all empty folders");
        // Reads the names first; each folder is then checked and deleted with its own Realm.
        ArrayList<String> folders = getAllFolders();

        for (String folderName : folders) {
            ArrayList<File> files = getAllFiles(folderName);
            if (files == null || files.size() == 0) {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                ScanFolder emptyFolder = realm.where(ScanFolder.class).equalTo("folderName", folderName).findFirst();
                if (emptyFolder != null) {
                    RealmResults<ScanFolder> matches = realm.where(ScanFolder.class).equalTo("folderName", folderName).findAll();
                    L.show(TAG, "delete files count=" + matches.size());
                    matches.deleteAllFromRealm();
                    realm.commitTransaction();
                    realm.close();
                } else realm.close();
            }
        }
    }

    // Picks the first free "<combined>", "<combined> 1", "<combined> 2", ... folder name
    public static String getFolderName(Context context) {
        // Example: with the resource string X and folders "X" and "X 1" present, number 0 maps to
        // the bare "X", which is taken, then "X 1" is taken, and "X 2" is returned. Matching is
        // case-sensitive.
        L.show(TAG, "get folder name posible");
        String[] folders = getAllFolders().toArray(new String[0]);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        Arrays.sort(folders, (f1, f2) -> f1.toLowerCase().compareTo(f2.toLowerCase()));

        boolean nameBusy = true;
        int number = 0;
        String combined = context.getString(R.string.combined);
        String folderName = combined;
        while (nameBusy) {
            folderName = combined + " " + number;
            // Number 0 stands for the bare name without a suffix.
            if (folderName.equals(combined + " 0")) folderName = combined;
            nameBusy = false;
            for (String s : folders) {
                if (s.equals(folderName)) {
                    nameBusy = true;
                    number++;
                    break;
                }
            }
        }
        realm.close();
        return folderName;
    }


    //Utilities for Translate history
    public static void saveNewTranslate(TranslateInfo translateInfo) {
        L.show(TAG, "save text");
        L.show(TAG, translateInfo.getInputText());

        // Takes the id before the insert transaction opens. If insert throws, -1 is written back
        // to translateInfo, so callers learn the outcome from getDatabaseId.
        long newId = getNewID();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The Recognition constructor copies databaseId from translateInfo, so setDatabaseId has
        // to come after it.
        Recognition recognition = new Recognition(translateInfo);
        recognition.setDatabaseId(newId);
        try {
            realm.insert(recognition);
        } catch (Exception e) {
            newId = -1;
        }

        realm.commitTransaction();
        realm.close();
        translateInfo.setDatabaseId(newId);
        L.show(TAG, newId + "new");
    }

    /**
     * Writes a record keyed by translateInfo's existing databaseId and replaces any row with that
     * id. The constructor resets date to now and fills a null name with a timestamp string.
     * Returns false only if insertOrUpdate throws.
     */
    public static boolean updateTranslate(TranslateInfo translateInfo) {
        L.show(TAG, "update tranzaction " + translateInfo.getInputText());

        boolean updated = true;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Recognition recognition = new Recognition(translateInfo);
        try {
            realm.insertOrUpdate(recognition);
        } catch (Exception e) {
            updated = false;
        }
        realm.commitTransaction();
        realm.close();
        L.show(TAG, translateInfo.getDatabaseId() + "update");
        return updated;
    }

    /**
     * Compares every stored name exactly. An exception during the scan ends it and keeps the
     * result found so far.
     */
    private static boolean isTextNameTaken(String name) {
        L.show(TAG, "verify name " + name);

        boolean taken = false;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            RealmResults<Recognition> recognizedTexts = realm.where(Recognition.class).findAll();
            for (Recognition text : recognizedTexts) {
                if (text.getName().equals(name)) {
                    taken = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
        realm.close();
        return taken;
    }

    /**
     * Also returns false when the name already belongs to this same record, or when no record has
     * the id, because findFirst gives null and setName throws.
     */
    public static boolean updateTextName(long databaseID, String textName) {
        L.show(TAG, "update text with id " + databaseID + " with name " + textName);
        boolean success = true;
        if (isTextNameTaken(textName)) return false;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            Recognition recognition = realm.where(Recognition.class).equalTo("databaseId", databaseID).findFirst();
            recognition.setName(textName);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        realm.commitTransaction();
        realm.close();
        return success;
    }

    /**
     * Deletes each record by databaseId. An id without a row makes requireNonNull throw, which is
     * caught, so that id is skipped.
     */
    public static void delete(ArrayList<TranslateInfo> translateInfos) {
        L.show(TAG, "delete textinfo count" + translateInfos.size());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (TranslateInfo translateInfo : translateInfos) {
            try {
                Objects.requireNonNull(realm.where(Recognition.class).equalTo("databaseId", translateInfo.getDatabaseId()).findFirst()).deleteFromRealm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Stays null if the lookup or the conversion into TranslateInfo throws.
     */
    public static TranslateInfo getTranslateInfo(long databaseID) {
        L.show(TAG, "get translate with id" + databaseID);
        TranslateInfo translateInfo = null;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            Recognition recognition = realm.where(Recognition.class).equalTo("databaseId", databaseID).findFirst();
            translateInfo = new TranslateInfo(recognition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
        realm.close();
        return translateInfo;
    }

    public static ArrayList<TranslateInfo> getTextsInfo() {
        L.show(TAG, "Get all texts");
        ArrayList<TranslateInfo> texts = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The commit comes right away, so the query below runs outside a write transaction. Each
        // record is copied into a TranslateInfo before close.
        realm.commitTransaction();
        try {
            RealmResults<Recognition> allText = realm.where(Recognition.class).findAll();
            for (Recognition realmObject : allText) {
                texts.add(new TranslateInfo(realmObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.close();
        return texts;
    }

    /**
     * Returns one more than the largest stored id, or 0 for an empty table. Example: ids 0, 3 and
     * 7 give 8, and gaps are never reused.
     */
    private static long getNewID() {
        long newID;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Number num = realm.where(Recognition.class).max("databaseId");

        if (num == null) {
            newID = 0;
        } else {
            newID = num.longValue() + 1;
        }
        realm.commitTransaction();
        realm.close();
        return newID;
    }

}
