// Stand-in for the Realm runtime: the in-process store behind one configuration name (schema, rows, version).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Row;

final class Store {

    /** One stored class: its fields in order, its primary key and its rows. */
    static final class Table {
        String name;
        final LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<>();
        String primaryKey;
        final List<Row> rows = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }
    }

    /** A stored field: kind as in OsObjectSchemaInfo.Property, and the linked table of an OBJECT or LIST. */
    static final class FieldDef {
        final String kind;
        final String elementKind;
        final Table link;
        boolean required;

        FieldDef(String kind, String elementKind, Table link, boolean required) {
            this.kind = kind;
            this.elementKind = elementKind;
            this.link = link;
            this.required = required;
        }
    }

    /** A typed object handed out by the store: the row it shows and the row values it was last in step with. */
    static final class Binding {
        final Realm realm;
        final Row row;
        final ColumnInfo columnInfo;
        final Map<String, Object> snapshot = new HashMap<>();

        Binding(Realm realm, Row row, ColumnInfo columnInfo) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
        }
    }

    /**
     * Stores live in this static map for the life of the process and keep all schema and rows in
     * memory. Unlike a Realm file, nothing here outlasts the process.
     */
    private static final Map<String, Store> STORES = new HashMap<>();

    static synchronized Store get(String name) {
        Store store = STORES.get(name);
        if (store == null) {
            store = new Store(name);
            STORES.put(name, store);
        }
        return store;
    }

    final String name;
    /** -1 until the store is first opened */
    long version = -1;
    final LinkedHashMap<String, Table> tables = new LinkedHashMap<>();
    final Map<Long, Row> rowsByKey = new HashMap<>();
    private long nextKey = 1;
    /** grows with every change of rows or schema; live results compare against it */
    long modCount;
    boolean inTransaction;
    private final Set<Table> changed = new HashSet<>();
    final WeakHashMap<Object, Binding> managed = new WeakHashMap<>();
    final List<RealmResults<?>> observed = new ArrayList<>();
    /** mediators whose model schema was checked against the stored one since its last change */
    final Set<Class<?>> reconciled = new HashSet<>();
    private final Map<String, ColumnInfo> columnInfos = new HashMap<>();

    private Store(String name) {
        this.name = name;
    }

    // ---- transactions ----

    void begin() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + name);
        }
        inTransaction = true;
    }

    /** Writes back what the code changed on the objects it was handed, then tells the listeners. */
    void commit() {
        ProxySupport.flush(this);
        end();
    }

    /** Ends a transaction whose block failed; what it already wrote stays (no rollback). */
    void cancel() {
        end();
    }

    private void end() {
        inTransaction = false;
        Set<Table> tablesChanged = new HashSet<>(changed);
        changed.clear();
        ProxySupport.refresh(this);
        modCount++;
        if (tablesChanged.isEmpty()) return;
        // Listeners are always posted to the main looper. Realm instead delivers change
        // notifications on the looper of the thread whose Realm instance registered them.
        Handler handler = new Handler(Looper.getMainLooper());
        for (RealmResults<?> results : new ArrayList<>(observed)) {
            if (reaches(results.table(), tablesChanged, new HashSet<>())) {
                handler.post(results::notifyListeners);
            }
        }
    }

    /** As in Realm, a change to an object that rows link to (directly or further on) changes those rows too. */
    private static boolean reaches(Table table, Set<Table> changed, Set<Table> seen) {
        if (changed.contains(table)) return true;
        if (!seen.add(table)) return false;
        for (FieldDef field : table.fields.values()) {
            if (field.link != null && reaches(field.link, changed, seen)) return true;
        }
        return false;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- schema ----

    Table table(String className) {
        return tables.get(className);
    }

    Table createTable(String className) {
        if (tables.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        Table table = new Table(className);
        tables.put(className, table);
        schemaChanged();
        return table;
    }

    void renameTable(String oldName, String newName) {
        Table table = tables.get(oldName);
        if (table == null) throw new IllegalArgumentException("Cannot rename class because it doesn't exist in this Realm: " + oldName);
        if (tables.containsKey(newName)) throw new IllegalArgumentException(newName + " cannot be renamed because the new class already exists.");
        LinkedHashMap<String, Table> copy = new LinkedHashMap<>(tables);
        tables.clear();
        for (Map.Entry<String, Table> e : copy.entrySet()) {
            tables.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        table.name = newName;
        schemaChanged();
    }

    void removeTable(String className) {
        Table table = tables.remove(className);
        if (table == null) throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        for (Row row : table.rows) {
            rowsByKey.remove(row.getObjectKey());
            row.invalidate();
        }
        table.rows.clear();
        schemaChanged();
    }

    void addField(Table table, String fieldName, FieldDef def, Object defaultValue) {
        if (table.fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
        table.fields.put(fieldName, def);
        for (Row row : table.rows) {
            row.values.put(fieldName, copyValue(defaultValue != null ? defaultValue : zeroValue(def)));
        }
        changed.add(table);
        schemaChanged();
    }

    void removeField(Table table, String fieldName) {
        fieldOf(table, fieldName);
        table.fields.remove(fieldName);
        if (fieldName.equals(table.primaryKey)) table.primaryKey = null;
        for (Row row : table.rows) row.values.remove(fieldName);
        changed.add(table);
        schemaChanged();
    }

    void renameField(Table table, String oldName, String newName) {
        FieldDef def = fieldOf(table, oldName);
        if (table.fields.containsKey(newName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + newName);
        }
        LinkedHashMap<String, FieldDef> copy = new LinkedHashMap<>(table.fields);
        table.fields.clear();
        for (Map.Entry<String, FieldDef> e : copy.entrySet()) {
            table.fields.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        if (oldName.equals(table.primaryKey)) table.primaryKey = newName;
        for (Row row : table.rows) row.values.put(newName, row.values.remove(oldName));
        changed.add(table);
        schemaChanged();
    }

    FieldDef fieldOf(Table table, String fieldName) {
        FieldDef def = table.fields.get(fieldName);
        if (def == null) {
            throw new IllegalArgumentException("Field does not exist in '" + table.name + "': " + fieldName);
        }
        return def;
    }

    private void schemaChanged() {
        reconciled.clear();
        columnInfos.clear();
        modCount++;
    }

    /** The stored schema, in the form the mediators read. */
    OsSchemaInfo schemaInfo() {
        List<OsObjectSchemaInfo> infos = new ArrayList<>();
        for (Table table : tables.values()) {
            List<OsObjectSchemaInfo.Property> properties = new ArrayList<>();
            for (Map.Entry<String, FieldDef> e : table.fields.entrySet()) {
                FieldDef def = e.getValue();
                properties.add(new OsObjectSchemaInfo.Property(e.getKey(), def.kind, def.elementKind,
                        def.link == null ? null : def.link.name, def.required, e.getKey().equals(table.primaryKey), null));
            }
            infos.add(new OsObjectSchemaInfo(table.name, properties));
        }
        return new OsSchemaInfo(infos);
    }

    ColumnInfo columnInfo(Realm realm, Class<? extends RealmModel> clazz) {
        String className = realm.mediator.getSimpleClassName(clazz);
        ColumnInfo info = columnInfos.get(className);
        if (info == null) {
            info = realm.mediator.createColumnInfo(clazz, schemaInfo());
            columnInfos.put(className, info);
        }
        return info;
    }

    // ---- rows ----

    Row newRow(Table table) {
        Row row = new Row(table, nextKey++);
        for (Map.Entry<String, FieldDef> e : table.fields.entrySet()) {
            row.values.put(e.getKey(), zeroValue(e.getValue()));
        }
        table.rows.add(row);
        rowsByKey.put(row.getObjectKey(), row);
        changed.add(table);
        modCount++;
        return row;
    }

    /**
     * Unlike a setter on a managed Realm object, which throws IllegalStateException outside a
     * write transaction, this method never checks inTransaction. It writes and counts the change
     * whether or not a transaction is running.
     */
    void set(Row row, String fieldName, Object value) {
        Table table = (Table) row.getTable();
        row.values.put(fieldName, value);
        changed.add(table);
        modCount++;
    }

    /**
     * The primary key is found by scanning every row of the table in stored order, not through the
     * index Realm keeps for primary keys. The result for a unique key is the same, but the cost
     * grows with the row count.
     */
    Row findByPrimaryKey(Table table, Object value) {
        if (table.primaryKey == null) return null;
        for (Row row : table.rows) {
            Object stored = row.values.get(table.primaryKey);
            if (stored == null ? value == null : stored.equals(value)) return row;
        }
        return null;
    }

    /** Deletes a row; links to it become null and lists drop it. */
    void deleteRow(Row row) {
        if (!row.isValid()) return;
        Table table = (Table) row.getTable();
        table.rows.remove(row);
        rowsByKey.remove(row.getObjectKey());
        row.invalidate();
        changed.add(table);
        for (Table other : tables.values()) {
            for (Map.Entry<String, FieldDef> e : other.fields.entrySet()) {
                if (e.getValue().link != table) continue;
                for (Row r : other.rows) {
                    Object v = r.values.get(e.getKey());
                    if (v == row) {
                        r.values.put(e.getKey(), null);
                        changed.add(other);
                    } else if (v instanceof List && ((List<?>) v).remove(row)) {
                        while (((List<?>) v).remove(row)) { /* every occurrence */ }
                        changed.add(other);
                    }
                }
            }
        }
        modCount++;
    }

    // ---- values ----

    static Object zeroValue(FieldDef def) {
        switch (def.kind) {
            case "LIST":
            case "VALUE_LIST":
                return new ArrayList<>();
            case "OBJECT":
                return null;
            default:
                return def.required ? zeroOf(def.kind) : null;
        }
    }

    static Object zeroOf(String kind) {
        switch (kind) {
            case "INTEGER": return 0L;
            case "BOOLEAN": return false;
            case "STRING": return "";
            case "FLOAT": return 0f;
            case "DOUBLE": return 0d;
            case "DATE": return new Date(0);
            case "BINARY": return new byte[0];
            default: return null;
        }
    }

    /** A value in stored form: integers as Long, dates copied. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    static Object copyValue(Object value) {
        if (value instanceof List) return new ArrayList<>((List<?>) value);
        return normalize(value);
    }

    /** The stored kind a Java class maps to, or null when it maps to none. */
    static String kindOf(Class<?> type) {
        if (type == String.class) return "STRING";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) return "INTEGER";
        if (type == boolean.class || type == Boolean.class) return "BOOLEAN";
        if (type == float.class || type == Float.class) return "FLOAT";
        if (type == double.class || type == Double.class) return "DOUBLE";
        if (Date.class.isAssignableFrom(type)) return "DATE";
        if (type == byte[].class) return "BINARY";
        return null;
    }
}
