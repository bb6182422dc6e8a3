// Stand-in for the Realm runtime: the schema a model class expects (its class name and persisted properties).
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OsObjectSchemaInfo {

    /** One persisted property: its kind ("INTEGER", "STRING", "OBJECT", "LIST", "VALUE_LIST"...). */
    public static final class Property {
        public final String name;
        public final String kind;
        /** element kind of a VALUE_LIST, else null */
        public final String elementKind;
        /** class name of the target of an OBJECT or LIST, else null */
        public final String linkedClassName;
        public final boolean required;
        public final boolean primaryKey;
        /** the value an object of the class starts with (in stored form), used for added columns */
        public final Object defaultValue;

        public Property(String name, String kind, String elementKind, String linkedClassName,
                        boolean required, boolean primaryKey, Object defaultValue) {
            this.name = name;
            this.kind = kind;
            this.elementKind = elementKind;
            this.linkedClassName = linkedClassName;
            this.required = required;
            this.primaryKey = primaryKey;
            this.defaultValue = defaultValue;
        }
    }

    private final String className;
    private final List<Property> properties = new ArrayList<>();

    public OsObjectSchemaInfo(String className, List<Property> properties) {
        this.className = className;
        this.properties.addAll(properties);
    }

    public String getClassName() {
        return className;
    }

    public List<Property> getProperties() {
        return Collections.unmodifiableList(properties);
    }

    public Property getProperty(String name) {
        for (Property p : properties) {
            if (p.name.equals(name)) return p;
        }
        return null;
    }
}
