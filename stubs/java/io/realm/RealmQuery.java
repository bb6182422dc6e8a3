// Stand-in for the Realm runtime: equality conditions on a stored class, joined by AND, with or() between groups.
package io.realm;

import java.util.ArrayList;
import java.util.List;

import io.realm.internal.Row;

public class RealmQuery<E> {

    private static final class Condition {
        final String[] path;
        final Object value;

        Condition(String[] path, Object value) {
            this.path = path;
            this.value = value;
        }
    }

    private final BaseRealm realm;
    private final Store.Table table;
    /** null for a query of a DynamicRealm */
    private final Class<E> clazz;
    /** conditions in AND groups; a row matches when every condition of some group holds */
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(BaseRealm realm, Store.Table table, Class<E> clazz) {
        this.realm = realm;
        this.table = table;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    /**
     * Unlike Realm, whose equalTo and or() first check that the Realm is still open and used on
     * its own thread, these conditions are added without any check of the Realm. That check waits
     * until rows() runs.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, "STRING", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, "INTEGER", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, "INTEGER", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, "BOOLEAN", value);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /** Checks the field path ("info.barcode" follows the link info) and its type, then adds the condition. */
    private RealmQuery<E> condition(String fieldName, String kind, Object value) {
        String[] path = fieldName.split("\\.");
        Store.Table current = table;
        for (int i = 0; i < path.length; i++) {
            Store.FieldDef def = realm.store.fieldOf(current, path[i]);
            boolean last = i == path.length - 1;
            if (last && !def.kind.equals(kind)) {
                throw new IllegalArgumentException("Field '" + fieldName + "' is a " + def.kind + ", compared with a " + kind + ".");
            }
            if (!last) {
                if (def.link == null) throw new IllegalArgumentException("Field '" + path[i] + "' in '" + fieldName + "' is not a link.");
                current = def.link;
            }
        }
        groups.get(groups.size() - 1).add(new Condition(path, Store.normalize(value)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** The first matching object (managed: what a transaction changes on it is stored), or null. */
    public E findFirst() {
        List<Row> rows = rows();
        return rows.isEmpty() ? null : object(rows.get(0));
    }

    public long count() {
        return rows().size();
    }

    Store.Table table() {
        return table;
    }

    BaseRealm realm() {
        return realm;
    }

    /** The matching rows in stored order, after writing back changes made so far in a running transaction. */
    List<Row> rows() {
        realm.checkIfValid();
        Store store = realm.store;
        if (store.inTransaction) ProxySupport.flush(store);
        List<Row> rows = new ArrayList<>();
        for (Row row : table.rows) {
            if (matches(row)) rows.add(row);
        }
        return rows;
    }

    E object(Row row) {
        if (clazz == null) {
            @SuppressWarnings("unchecked")
            E object = (E) new DynamicRealmObject((DynamicRealm) realm, row);
            return object;
        }
        @SuppressWarnings("unchecked")
        Class<? extends RealmModel> modelClass = (Class<? extends RealmModel>) clazz;
        return clazz.cast(ProxySupport.materialize((Realm) realm, modelClass, row));
    }

    private boolean matches(Row row) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                if (!matches(row, condition.path, 0, condition.value)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    private static boolean matches(Object value, String[] path, int index, Object expected) {
        if (index == path.length) return value == null ? expected == null : value.equals(expected);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (matches(element, path, index, expected)) return true;
            }
            return false;
        }
        if (!(value instanceof Row) || !((Row) value).isValid()) return false;
        return matches(((Row) value).values.get(path[index]), path, index + 1, expected);
    }
}
