// Stand-in for the Realm runtime: the stored classes of a store, as seen by a migration.
package io.realm;

public class RealmSchema {
    private final DynamicRealm realm;

    RealmSchema(DynamicRealm realm) {
        this.realm = realm;
    }

    /** The stored class of that name, or null. */
    public RealmObjectSchema get(String className) {
        Store.Table table = realm.store.table(className);
        return table == null ? null : new RealmObjectSchema(realm, table);
    }

    public boolean contains(String className) {
        return realm.store.table(className) != null;
    }

    public RealmObjectSchema create(String className) {
        realm.checkInTransaction();
        return new RealmObjectSchema(realm, realm.store.createTable(className));
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        realm.checkInTransaction();
        realm.store.renameTable(oldClassName, newClassName);
        return get(newClassName);
    }

    /** Removes the class and its rows. */
    public void remove(String className) {
        realm.checkInTransaction();
        realm.store.removeTable(className);
    }
}
