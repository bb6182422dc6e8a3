// Stand-in for the Realm runtime: a set of object schemas, looked up by class name.
package io.realm.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OsSchemaInfo {
    private final Map<String, OsObjectSchemaInfo> byName = new LinkedHashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfoList) {
        for (OsObjectSchemaInfo info : objectSchemaInfoList) {
            byName.put(info.getClassName(), info);
        }
    }

    /** The schema of className, or null when the set has no such class. */
    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        return byName.get(className);
    }
}
