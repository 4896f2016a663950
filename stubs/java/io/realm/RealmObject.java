// Stand-in for Realm's io.realm.RealmObject: base class of the model classes. An object returned
// by a query is managed by the Realm instance that returned it.
package io.realm;

public abstract class RealmObject {
    Realm realm;

    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
