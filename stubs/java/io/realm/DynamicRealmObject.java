// Stand-in for the Realm runtime: one stored row read and written by field name.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.internal.Row;

/**
 * Reads and writes one row of the in-process store by field name. Every access first checks that
 * the row still exists and that the field has the requested kind. Writes also need an open
 * transaction, and link fields accept only objects whose row is in the field's linked table.
 */
public class DynamicRealmObject extends RealmObject {
    private final DynamicRealm realm;
    private final Row row;

    DynamicRealmObject(DynamicRealm realm, Row row) {
        this.realm = realm;
        this.row = row;
    }

    public DynamicRealm getDynamicRealm() {
        return realm;
    }

    private Store.FieldDef field(String fieldName, String kind) {
        if (!row.isValid()) throw new IllegalStateException("The object was deleted or its class removed.");
        Store.FieldDef def = realm.store.fieldOf((Store.Table) row.getTable(), fieldName);
        if (!def.kind.equals(kind)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is a " + def.kind + ", not a " + kind + ".");
        }
        return def;
    }

    private Object get(String fieldName, String kind) {
        field(fieldName, kind);
        return row.values.get(fieldName);
    }

    private void set(String fieldName, String kind, Object value) {
        realm.checkInTransaction();
        Store.FieldDef def = field(fieldName, kind);
        if (value == null && def.required) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is required and cannot be set to null.");
        }
        realm.store.set(row, fieldName, Store.normalize(value));
    }

    public String getString(String fieldName) {
        return (String) get(fieldName, "STRING");
    }

    public int getInt(String fieldName) {
        Object value = get(fieldName, "INTEGER");
        if (value == null) throw new IllegalStateException("Field '" + fieldName + "' is null.");
        return ((Long) value).intValue();
    }

    public boolean getBoolean(String fieldName) {
        Object value = get(fieldName, "BOOLEAN");
        if (value == null) throw new IllegalStateException("Field '" + fieldName + "' is null.");
        return (Boolean) value;
    }

    public DynamicRealmObject getObject(String fieldName) {
        Row linked = (Row) get(fieldName, "OBJECT");
        return linked == null || !linked.isValid() ? null : new DynamicRealmObject(realm, linked);
    }

    /** The objects of a to-many field, in order (a copy: change the field with setList). */
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        RealmList<DynamicRealmObject> list = new RealmList<>();
        for (Object element : (List<?>) get(fieldName, "LIST")) {
            if (((Row) element).isValid()) list.add(new DynamicRealmObject(realm, (Row) element));
        }
        return list;
    }

    public void setString(String fieldName, String value) {
        set(fieldName, "STRING", value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, "INTEGER", value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, "BOOLEAN", value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, "DATE", value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        Store.FieldDef def = field(fieldName, "OBJECT");
        set(fieldName, "OBJECT", value == null ? null : value.rowIn(def.link, fieldName));
    }

    public <E> void setList(String fieldName, RealmList<E> list) {
        realm.checkInTransaction();
        Store.FieldDef def = field(fieldName, "LIST");
        List<Row> rows = new ArrayList<>();
        for (E element : list) {
            if (!(element instanceof DynamicRealmObject)) {
                throw new IllegalArgumentException("Field '" + fieldName + "' takes DynamicRealmObjects.");
            }
            rows.add(((DynamicRealmObject) element).rowIn(def.link, fieldName));
        }
        realm.store.set(row, fieldName, rows);
    }

    private Row rowIn(Store.Table table, String fieldName) {
        if (row.getTable() != table || !row.isValid()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' links to " + table.name + ", not to this object.");
        }
        return row;
    }
}
