// Stand-in for the Realm runtime: brings a store from an older schema version to the configured one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
