// Stand-in for the Realm runtime: what typed and dynamic views of a store share.
package io.realm;

import java.io.Closeable;
import java.util.List;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

public abstract class BaseRealm implements Closeable {

    /** The row (and realm) a model object being built is bound to; read by the proxies' constructors. */
    public static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    public static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludedFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludedFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludedFields = excludedFields;
        }

        BaseRealm getRealm() {
            return realm;
        }

        Row getRow() {
            return row;
        }

        ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public void clear() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludedFields = null;
        }
    }

    final Store store;
    final RealmConfiguration configuration;
    private boolean closed;

    BaseRealm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    /**
     * Ends this instance: it, its queries and their results can't be used after, as in Realm once a thread's
     * last instance is closed. The store stays, and so do the detached copies taken from it.
     */
    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    void checkIfValid() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    void checkInTransaction() {
        store.checkInTransaction();
    }

    /** Runs block in a write transaction of the store; when block throws, the transaction ends and the error goes on. */
    void inTransaction(Runnable block) {
        checkIfValid();
        store.begin();
        boolean done = false;
        try {
            block.run();
            done = true;
        } finally {
            if (done) {
                store.commit();
            } else {
                store.cancel();
            }
        }
    }
}
