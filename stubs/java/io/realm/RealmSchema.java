// Stand-in for Realm's io.realm.RealmSchema: the stored classes during a migration. A class exists
// while its file does; changes are written only when the migration has finished.
package io.realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final File dir;
    // A null value is a removed class.
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(File dir) {
        this.dir = dir;
    }

    public RealmObjectSchema get(String className) {
        if (!classes.containsKey(className)) {
            File file = Realm.file(dir, className);
            classes.put(className, file.exists() ? new RealmObjectSchema(Realm.read(file)) : null);
        }
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (get(className) != null) throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema objectSchema = new RealmObjectSchema(new ArrayList<>());
        classes.put(className, objectSchema);
        return objectSchema;
    }

    public void remove(String className) {
        classes.put(className, null);
    }

    void save() {
        for (Map.Entry<String, RealmObjectSchema> entry : classes.entrySet()) {
            File file = Realm.file(dir, entry.getKey());
            if (entry.getValue() == null) file.delete();
            else Realm.write(file, entry.getValue().rows);
        }
    }
}
