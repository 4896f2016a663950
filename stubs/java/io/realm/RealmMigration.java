// Stand-in for Realm's io.realm.RealmMigration: run over the stored data when its schema version is
// older than the configured one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
