// Stand-in for the Realm runtime: marks a managed object (an instance of a per-class proxy).
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy {

    /** A detached copy made of an object, and the smallest depth at which it was copied. */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
