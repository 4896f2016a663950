// Stand-in for Realm's io.realm.RealmConfiguration: where the data is kept, its schema version and
// the migration that brings older data up to it.
package io.realm;

import java.io.File;

/**
 * Its Builder sets only the schema version and migration; Realm's also sets the file name,
 * directory and encryption key.
 */
public class RealmConfiguration {
    final File dir;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(File dir, long schemaVersion, RealmMigration migration) {
        this.dir = dir;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.filesDir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, "default.realm"), schemaVersion, migration);
        }
    }
}
