// Stand-in for the Realm runtime: names a store and gives its schema version, migration and model module.
package io.realm;

import java.lang.reflect.Constructor;

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmProxyMediator;

public class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final Object module;
    private RealmProxyMediator mediator;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        this.module = builder.module;
    }

    String getName() {
        return name;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    /**
     * The module's generated mediator io.realm.<Module>Mediator when there is one; otherwise one over the
     * classes of the module's @RealmModule.
     */
    synchronized RealmProxyMediator getMediator() {
        if (mediator != null) return mediator;
        // A configuration without a module fails here, unlike Realm, which falls back to the
        // default module covering all model classes.
        if (module == null) throw new IllegalStateException("No module was given for " + name);
        Class<?> moduleClass = module.getClass();
        try {
            Constructor<?> constructor = Class.forName("io.realm." + moduleClass.getSimpleName() + "Mediator").getDeclaredConstructor();
            constructor.setAccessible(true);
            mediator = (RealmProxyMediator) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            RealmModule annotation = moduleClass.getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(moduleClass.getName() + " is not a RealmModule.");
            }
            mediator = new ModelClassesMediator(annotation.classes());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return mediator;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private Object module;

        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            // A null migration is accepted here, unlike Realm, whose Builder throws
            // IllegalArgumentException for it.
            this.migration = migration;
            return this;
        }

        public Builder modules(Object baseModule) {
            this.module = baseModule;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
