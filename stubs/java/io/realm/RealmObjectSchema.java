// Stand-in for the Realm runtime: one stored class's fields, changed by a migration.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.internal.Row;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final DynamicRealm realm;
    private final Store.Table table;

    RealmObjectSchema(DynamicRealm realm, Store.Table table) {
        this.realm = realm;
        this.table = table;
    }

    public boolean hasField(String fieldName) {
        return table.fields.containsKey(fieldName);
    }

    /**
     * Adds a field of a plain type (String, int/Integer, long/Long, boolean/Boolean, Date...). Primitive types
     * and REQUIRED make it required; existing rows get "" / 0 / false for a required field, null otherwise.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        realm.checkInTransaction();
        String kind = Store.kindOf(fieldType);
        if (kind == null) throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        List<FieldAttribute> list = Arrays.asList(attributes);
        boolean primaryKey = list.contains(FieldAttribute.PRIMARY_KEY);
        if (primaryKey && table.primaryKey != null) {
            throw new IllegalStateException("A primary key is already defined for " + table.name);
        }
        boolean required = fieldType.isPrimitive() || list.contains(FieldAttribute.REQUIRED);
        realm.store.addField(table, fieldName, new Store.FieldDef(kind, null, null, required), null);
        if (primaryKey) table.primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        realm.checkInTransaction();
        realm.store.addField(table, fieldName, new Store.FieldDef("OBJECT", null, objectSchema.table, false), null);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        realm.checkInTransaction();
        realm.store.addField(table, fieldName, new Store.FieldDef("LIST", null, objectSchema.table, false), null);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        realm.checkInTransaction();
        realm.store.removeField(table, fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        realm.checkInTransaction();
        realm.store.renameField(table, currentFieldName, newFieldName);
        return this;
    }

    /** Marks a field required or nullable; making it required turns its null values into "" / 0 / false. */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        realm.checkInTransaction();
        Store.FieldDef def = realm.store.fieldOf(table, fieldName);
        if (def.kind.equals("OBJECT") || def.kind.equals("LIST")) {
            throw new IllegalArgumentException("Field '" + fieldName + "' links to objects and cannot be required.");
        }
        def.required = required;
        if (required) {
            for (Row row : table.rows) {
                if (row.values.get(fieldName) == null) realm.store.set(row, fieldName, Store.zeroOf(def.kind));
            }
        }
        return this;
    }

    /** Calls function once for each object of the class. */
    public RealmObjectSchema transform(Function function) {
        realm.checkInTransaction();
        for (Row row : new ArrayList<>(table.rows)) {
            if (row.isValid()) function.apply(new DynamicRealmObject(realm, row));
        }
        return this;
    }
}
