// Stand-in for the Realm runtime: what a change listener is told besides the changed results (nothing the app reads).
package io.realm;

public interface OrderedCollectionChangeSet {
}
