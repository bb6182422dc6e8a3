// Stand-in for the Realm runtime: the typed view of an in-process store (one per configuration name, no disk, no threads).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;

public class Realm extends BaseRealm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The context kept here is not read by RealmConfiguration.Builder in this stub, unlike Realm,
     * whose Builder throws IllegalStateException when init has not been called first.
     */
    private static Context applicationContext;

    final RealmProxyMediator mediator;

    private Realm(Store store, RealmConfiguration configuration) {
        super(store, configuration);
        this.mediator = configuration.getMediator();
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /**
     * Opens the store named by the configuration. A new store starts at the configured version; a store at a
     * lower version is handed to the configuration's migration first. Then classes and fields the model has
     * and the store lacks are added (stored rows get the value a new object of the class starts with); a field
     * stored with another type than the model's is an error.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Store store = Store.get(configuration.getName());
        // Each call builds a new Realm over the shared store, unlike Realm, which hands back a
        // cached, reference-counted instance per thread that has to be closed.
        Realm realm = new Realm(store, configuration);
        synchronized (store) {
            long version = configuration.getSchemaVersion();
            if (store.version < 0) {
                store.version = version;
            } else if (store.version > version) {
                throw new IllegalArgumentException("Provided schema version " + version
                        + " is less than last set version " + store.version + ".");
            } else if (store.version < version) {
                final RealmMigration migration = configuration.getMigration();
                if (migration == null) {
                    throw new RealmMigrationNeededException(store.name, "No migration is provided to bring "
                            + store.name + " from version " + store.version + " to " + version + ".");
                }
                final DynamicRealm dynamicRealm = new DynamicRealm(store, configuration);
                final long oldVersion = store.version;
                dynamicRealm.inTransaction(() -> {
                    migration.migrate(dynamicRealm, oldVersion, version);
                    realm.applyModelSchema();
                    store.version = version;
                });
            }
            if (!store.reconciled.contains(realm.mediator.getClass())) {
                realm.applyModelSchema();
                store.reconciled.add(realm.mediator.getClass());
            }
        }
        return realm;
    }

    private void applyModelSchema() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> expected = mediator.getExpectedObjectSchemaInfoMap();
        for (OsObjectSchemaInfo info : expected.values()) {
            if (store.table(info.getClassName()) == null) store.createTable(info.getClassName());
        }
        List<String> errors = new ArrayList<>();
        for (OsObjectSchemaInfo info : expected.values()) {
            Store.Table table = store.table(info.getClassName());
            for (OsObjectSchemaInfo.Property property : info.getProperties()) {
                Store.Table link = property.linkedClassName == null ? null : store.table(property.linkedClassName);
                Store.FieldDef stored = table.fields.get(property.name);
                // A field the store lacks is added here even when the schema version is unchanged,
                // unlike Realm, which reports an added property of a local file as needing a
                // migration.
                if (stored == null) {
                    store.addField(table, property.name,
                            new Store.FieldDef(property.kind, property.elementKind, link, property.required), property.defaultValue);
                } else if (!stored.kind.equals(property.kind) || stored.link != link
                        || (stored.elementKind != null && !stored.elementKind.equals(property.elementKind))) {
                    errors.add("Property '" + table.name + "." + property.name + "' is stored as " + stored.kind
                            + (stored.link != null ? " of " + stored.link.name : "") + " but the model has " + property.kind
                            + (property.linkedClassName != null ? " of " + property.linkedClassName : "") + ".");
                }
                // A model primary key that differs from the stored one is left as stored and not
                // reported, unlike Realm, which treats a changed primary key as needing a
                // migration.
                if (property.primaryKey && table.primaryKey == null) table.primaryKey = property.name;
            }
        }
        if (!errors.isEmpty()) {
            throw new RealmMigrationNeededException(store.name, "Migration is required due to the following errors:\n- "
                    + String.join("\n- ", errors));
        }
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        inTransaction(() -> transaction.execute(this));
    }

    /** Stores the object and the objects it links to; one whose primary key is stored replaces that one. */
    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        mediator.insertOrUpdate(this, object, new HashMap<RealmModel, Long>());
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, table(clazz), clazz);
    }

    /** A detached deep copy of a managed object, free to change outside transactions. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        Store.Binding binding = realmObject == null ? null : store.managed.get(realmObject);
        if (binding == null || !binding.row.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return mediator.createDetachedCopy(realmObject, Integer.MAX_VALUE,
                new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
    }

    Store.Table table(Class<? extends RealmModel> clazz) {
        String className = mediator.getSimpleClassName(clazz);
        Store.Table table = store.table(className);
        if (table == null) throw new IllegalArgumentException("Class '" + className + "' is not in the stored schema.");
        return table;
    }
}
