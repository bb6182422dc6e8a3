// Stand-in for the Realm runtime: the columns of a stored class that a model class reads and writes.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnInfo {
    private final String className;
    private final List<String> columnNames;

    public ColumnInfo(String className, List<String> columnNames) {
        this.className = className;
        this.columnNames = Collections.unmodifiableList(new ArrayList<>(columnNames));
    }

    public String getClassName() {
        return className;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }
}
