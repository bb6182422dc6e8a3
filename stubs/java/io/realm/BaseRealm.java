// Stand-in for the Realm runtime: what typed and dynamic views of a store share.
package io.realm;

import java.util.List;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

public abstract class BaseRealm {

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

    BaseRealm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    void checkInTransaction() {
        store.checkInTransaction();
    }

    /** Runs block in a write transaction of the store; when block throws, the transaction ends and the error goes on. */
    void inTransaction(Runnable block) {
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
