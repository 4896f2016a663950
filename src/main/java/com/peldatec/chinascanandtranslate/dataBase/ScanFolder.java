/*
 * Realm row for a named image folder, keyed by name, with a creation time in epoch milliseconds.
 * Files join it by storing the same name.
 */
package com.peldatec.chinascanandtranslate.dataBase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class ScanFolder extends RealmObject {
    @Required
    @PrimaryKey
    private String folderName;
    private Long dateTime;

    public ScanFolder() {
    }

    ScanFolder(String folderName) {
        this.folderName = folderName;
        // Defaults to now; saveFolder overwrites it when given a time other than -1.
        this.dateTime = new Date().getTime();
    }

    String getFolderName() {
        return folderName;
    }

    Long getDateTime() {
        return dateTime;
    }

    void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }
}
