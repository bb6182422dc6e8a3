// Stand-in for the Realm runtime: attributes of a field added through the dynamic schema.
package io.realm;

public enum FieldAttribute {
    REQUIRED,
    PRIMARY_KEY
}
