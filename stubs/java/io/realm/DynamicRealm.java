// Stand-in for the Realm runtime: the dynamic view of an in-process store (rows and schema by class and field names).
package io.realm;

import io.realm.internal.Row;

public class DynamicRealm extends BaseRealm {

    public interface Transaction {
        void execute(DynamicRealm realm);
    }

    DynamicRealm(Store store, RealmConfiguration configuration) {
        super(store, configuration);
    }

    /** Opens the store named by the configuration without migrating it; a new store starts at the configured version. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        Store store = Store.get(configuration.getName());
        synchronized (store) {
            if (store.version < 0) store.version = configuration.getSchemaVersion();
        }
        return new DynamicRealm(store, configuration);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        inTransaction(() -> transaction.execute(this));
    }

    public RealmSchema getSchema() {
        return new RealmSchema(this);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        Store.Table table = store.table(className);
        if (table == null) throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        return new RealmQuery<>(this, table, null);
    }

    /** A new row of a class without a primary key. */
    public DynamicRealmObject createObject(String className) {
        checkInTransaction();
        Store.Table table = tableOf(className);
        if (table.primaryKey != null) {
            throw new IllegalArgumentException(className + " has a primary key, use 'createObject(String, Object)' instead.");
        }
        return new DynamicRealmObject(this, store.newRow(table));
    }

    /** A new row whose primary key is primaryKeyValue; the value must not be stored yet. */
    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        checkInTransaction();
        Store.Table table = tableOf(className);
        if (table.primaryKey == null) {
            throw new IllegalStateException(className + " does not have a primary key.");
        }
        Object key = Store.normalize(primaryKeyValue);
        if (store.findByPrimaryKey(table, key) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " in " + className);
        }
        Row row = store.newRow(table);
        store.set(row, table.primaryKey, key);
        return new DynamicRealmObject(this, row);
    }

    private Store.Table tableOf(String className) {
        Store.Table table = store.table(className);
        if (table == null) throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        return table;
    }
}
