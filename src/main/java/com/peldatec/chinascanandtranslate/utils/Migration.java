/*
 * Upgrades the Realm schema in one pass that does not branch on oldVersion or newVersion. It adds
 * the ScanFile and ScanFolder classes, reshapes Recognition, and removes Group.
 */
package com.peldatec.chinascanandtranslate.utils;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Objects;

public class Migration implements RealmMigration
{
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
    {
        RealmSchema schema = realm.getSchema();

        schema.create("ScanFile")
                .addField("filePath", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("folder", String.class);

        schema.create("ScanFolder")
                .addField("folderName", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("dateTime", Long.class);

        // requireNonNull throws if the schema has no Recognition class. The old primary key is
        // dropped first because the key moves to databaseId, which only the transform below fills
        // in.
        Objects.requireNonNull(schema.get("Recognition"))
                .removePrimaryKey()
                .addField("databaseId", long.class)
                .addField("inputLanguageId", int.class)
                .addField("outputLanguageId", int.class)
                .addField("outputText", String.class)
                .removeField("isGrouped")
                .transform(recognition ->
                {
                    // Every existing row gets -1 for both language ids and its dateTime copied
                    // into databaseId. This must run before the rename removes the dateTime name.
                    // It must also run before addPrimaryKey, because until then every row holds 0
                    // in the new databaseId field.
                    recognition.set("inputLanguageId", -1);
                    recognition.set("outputLanguageId", -1);
                    recognition.set("databaseId", recognition.get("dateTime"));
                    recognition.set("outputText", "");
                })
                .renameField("dateTime", "date")
                .renameField("text", "inputText")
                .addPrimaryKey("databaseId");

        schema.remove("Group");
    }
}
