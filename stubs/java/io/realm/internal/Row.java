// Stand-in for the Realm runtime: one stored row (an object of a class in the in-process store).
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public final class Row {
    private final long key;
    private Object table;
    private boolean valid = true;
    /** field name -> value (Long, Boolean, String, Date, Float, Double, byte[], Row, or a list of those). */
    public final Map<String, Object> values = new HashMap<>();

    public Row(Object table, long key) {
        this.table = table;
        this.key = key;
    }

    public long getObjectKey() {
        return key;
    }

    public Object getTable() {
        return table;
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }
}
