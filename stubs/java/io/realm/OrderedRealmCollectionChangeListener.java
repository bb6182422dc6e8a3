// Stand-in for the Realm runtime: a listener called on the main looper after a transaction changed a live result's class.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
