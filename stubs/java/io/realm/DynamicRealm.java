// Stand-in for Realm's io.realm.DynamicRealm: the stored data as a migration sees it, by class
// name rather than through the model classes.
package io.realm;

import java.io.File;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(File dir) {
        schema = new RealmSchema(dir);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
