// Stand-in for the Realm runtime: the live result of a query; each read reflects the store as it is then.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.internal.Row;

public class RealmResults<E> extends AbstractList<E> {
    private static final OrderedCollectionChangeSet CHANGE_SET = new OrderedCollectionChangeSet() {
    };

    private final RealmQuery<E> query;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> items;
    private long itemsModCount = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    /** The matching objects, evaluated again whenever the store changed since the last read. */
    private List<E> items() {
        query.realm().checkIfValid();
        Store store = query.realm().store;
        if (store.inTransaction) ProxySupport.flush(store);
        if (items == null || itemsModCount != store.modCount) {
            List<E> objects = new ArrayList<>();
            for (Row row : query.rows()) objects.add(query.object(row));
            items = objects;
            itemsModCount = store.modCount;
        }
        return items;
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    /** Deletes every matching object from the store; true when there was one. */
    public boolean deleteAllFromRealm() {
        Store store = query.realm().store;
        store.checkInTransaction();
        List<Row> rows = query.rows();
        for (Row row : rows) store.deleteRow(row);
        return !rows.isEmpty();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.add(listener);
        List<RealmResults<?>> observed = query.realm().store.observed;
        for (RealmResults<?> results : observed) {
            if (results == this) return;
        }
        observed.add(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        List<RealmResults<?>> observed = query.realm().store.observed;
        for (int i = observed.size() - 1; i >= 0; i--) {
            if (observed.get(i) == this) observed.remove(i);
        }
    }

    Store.Table table() {
        return query.table();
    }

    /** Run on the main looper after a transaction that changed this result's class. */
    void notifyListeners() {
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this, CHANGE_SET);
        }
    }
}
