/*
 * Carries one translation record between Android components as a Parcelable: source and result
 * text, their language ids, a name, a timestamp and a database row id. It can be built empty,
 * copied from a Recognition, or rebuilt from a Parcel by CREATOR. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order. Language ids become ISO codes or
 * display names only through an AllLanguagesList that the caller passes in.
 */
package com.peldatec.chinascanandtranslate.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldatec.chinascanandtranslate.dataBase.Recognition;

public class TranslateInfo implements Parcelable {
        public String name;
        private String inputText;
        private String outputText;
        /**
         * The -1 defaults mark ids that have not been set; the empty constructor leaves them that
         * way, and a Parcel round trip keeps them.
         */
        private int inputLanguageId = -1;
        private int outputLanguageId = -1;
        private long databaseId = -1;
        public long date;

        public TranslateInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: long, int, int, three strings, long.
         * Moving one read or write on either side shifts every later value onto the wrong field.
         */
        private TranslateInfo(Parcel in) {
            databaseId = in.readLong();
            inputLanguageId = in.readInt();
            outputLanguageId = in.readInt();
            inputText = in.readString();
            outputText = in.readString();
            name = in.readString();
            date = in.readLong();
        }

        /**
         * Copies all seven fields straight from the Recognition's getters with no checks, so a -1
         * id or a null text there carries over unchanged.
         */
        public TranslateInfo(Recognition recognition) {
            inputLanguageId = recognition.getInputLanguageId();
            outputLanguageId = recognition.getOutputLanguageId();
            inputText = recognition.getInputText();
            outputText = recognition.getOutputText();
            setDatabaseId(recognition.getDatabaseId());
            setName(recognition.getName());
            setDate(recognition.getDate());
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setDatabaseId(long databaseId) {
            this.databaseId = databaseId;
        }

        public void setInputLanguageId(int inputLanguageId) {
            this.inputLanguageId = inputLanguageId;
        }

        public void setOutputLanguageId(int outputLanguageId) {
            this.outputLanguageId = outputLanguageId;
        }

        public void setInputText(String inputText) {
            this.inputText = inputText;
        }

        public void setOutputText(String outputText) {
            this.outputText = outputText;
        }

        public int getInputLanguageId() {
            return inputLanguageId;
        }

        public int getOutputLanguageId() {
            return outputLanguageId;
        }

        public long getDatabaseId() {
            return databaseId;
        }

        public String getInputText() {
            return inputText;
        }

        public String getOutputText() {
            return outputText;
        }

        /**
         * All six lookups pass the stored id unchanged to the given list, so what an unset id of
         * -1 yields is decided entirely by AllLanguagesList.
         */
        public String getInputLanguageISO_639_1(AllLanguagesList languagesList) {
            return languagesList.getLanguageISO_639_1(inputLanguageId);
        }

        public String getOutputLanguageISO_639_1(AllLanguagesList languagesList) {
            return languagesList.getLanguageISO_639_1(outputLanguageId);
        }

        public String getInputLanguageISO_639_2(AllLanguagesList languagesList) {
            return languagesList.getLanguageISO_639_2(inputLanguageId);
        }

        public String getOutputLanguageISO_639_2(AllLanguagesList languagesList) {
            return languagesList.getLanguageISO_639_2(outputLanguageId);
        }

        public String getInputLanguageName(AllLanguagesList languagesList) {
            return languagesList.getName(inputLanguageId);
        }

        public String getOutputLanguageName(AllLanguagesList languagesList) {
            return languagesList.getName(outputLanguageId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This field order is the wire format that the private Parcel constructor expects; null
         * strings are allowed, since writeString accepts null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.databaseId);
            dest.writeInt(this.inputLanguageId);
            dest.writeInt(this.outputLanguageId);
            dest.writeString(this.inputText);
            dest.writeString(this.outputText);
            dest.writeString(this.name);
            dest.writeLong(this.date);
        }

        public static final Parcelable.Creator<TranslateInfo> CREATOR = new Parcelable.Creator<TranslateInfo>() {
            @Override
            public TranslateInfo createFromParcel(Parcel source) {
                return new TranslateInfo(source);
            }

            @Override
            public TranslateInfo[] newArray(int size) {
                return new TranslateInfo[size];
            }
        };
    }
