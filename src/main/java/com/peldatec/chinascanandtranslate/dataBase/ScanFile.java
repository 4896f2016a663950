/*
 * Realm row for one scanned image, keyed by its path. It stores the name of the folder it belongs
 * to, or an empty string when it is in none.
 */
package com.peldatec.chinascanandtranslate.dataBase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class ScanFile extends RealmObject {
    @Required
    @PrimaryKey
    private String filePath;
    private String folder;

    public ScanFile() {
    }

    void setFolder(String folder) {
        this.folder = folder;
    }

    String getFilePath() {
        return filePath;
    }

    ScanFile(String filePath) {
        this.filePath = filePath;
        this.folder = "";
    }
}
