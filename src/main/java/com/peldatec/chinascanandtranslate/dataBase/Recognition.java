/*
 * Realm record of one saved translation, keyed by databaseId. It holds both texts, the two
 * language ids, a display name and a creation time in epoch milliseconds, and it is built from a
 * TranslateInfo when saved.
 */
package com.peldatec.chinascanandtranslate.dataBase;

import com.peldatec.chinascanandtranslate.structures.TranslateInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Recognition extends RealmObject {
    @PrimaryKey
    private long databaseId;
    private String name;
    private long date;
    private int outputLanguageId;
    private int inputLanguageId;
    private String inputText;
    private String outputText;


    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public int getOutputLanguageId() {
        return outputLanguageId;
    }

    public int getInputLanguageId() {
        return inputLanguageId;
    }

    /**
     * Realm needs this no-argument constructor; -1 marks a record without an id yet.
     */
    public Recognition() {
        databaseId = -1;
    }

    public Recognition(TranslateInfo translateInfo) {
        databaseId = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        // Without a given name, the record is named after the current local time, formatted as
        // day-month-year hours:minutes:seconds.
        if (translateInfo.name == null) name = sdf.format(new Date());
        else name = translateInfo.getName();
        // Set to now on every construction, so an update through updateTranslate replaces the
        // original time.
        date = new Date().getTime();

        inputLanguageId = translateInfo.getInputLanguageId();
        outputLanguageId = translateInfo.getOutputLanguageId();
        inputText = translateInfo.getInputText();
        outputText = translateInfo.getOutputText();
        // Replaces the -1 set above with the caller's id.
        databaseId = translateInfo.getDatabaseId();
    }

}
