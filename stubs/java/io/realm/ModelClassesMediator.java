// Stand-in for the Realm runtime: the mediator of a module with no generated one (its @RealmModule classes, handled by reflection).
package io.realm;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

/**
 * Serves the module's model classes by reflection. Each call about one class or object first
 * checks that the class is one this mediator was built with, then hands the work to ProxySupport.
 * newInstance puts the realm and row into the thread's object context for the new object to bind
 * to, and clears that context in finally even when creation fails.
 */
final class ModelClassesMediator extends RealmProxyMediator {
    private final Set<Class<? extends RealmModel>> modelClasses = new LinkedHashSet<>();

    @SuppressWarnings("unchecked")
    ModelClassesMediator(Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            modelClasses.add((Class<? extends RealmModel>) clazz);
        }
    }

    private void check(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (!modelClasses.contains(clazz)) throw getMissingProxyClassException(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new LinkedHashMap<>();
        for (Class<? extends RealmModel> clazz : modelClasses) {
            infoMap.put(clazz, ProxySupport.expectedObjectSchemaInfo(clazz));
        }
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        check(clazz);
        return ProxySupport.columnInfo(clazz, schemaInfo);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        check(clazz);
        return clazz.getSimpleName();
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                                                boolean acceptDefaultValue, List<String> excludeFields) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            check(clazz);
            E object = clazz.cast(ProxySupport.newObject(clazz));
            ProxySupport.bind(object);
            return object;
        } finally {
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        check(ProxySupport.modelClass(object));
        return ProxySupport.copyOrUpdate(realm, object, update, cache);
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        check(ProxySupport.modelClass(object));
        ProxySupport.insert(realm, object, false, cache);
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Map<RealmModel, Long> cache = new HashMap<>();
        for (RealmModel object : objects) insert(realm, object, cache);
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        check(ProxySupport.modelClass(object));
        ProxySupport.insert(realm, object, true, cache);
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Map<RealmModel, Long> cache = new HashMap<>();
        for (RealmModel object : objects) insertOrUpdate(realm, object, cache);
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, org.json.JSONObject json, boolean update)
            throws org.json.JSONException {
        check(clazz);
        return ProxySupport.createOrUpdateUsingJsonObject(realm, clazz, json, update);
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        check(clazz);
        return ProxySupport.createUsingJsonStream(realm, clazz, reader);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        check(ProxySupport.modelClass(realmObject));
        return ProxySupport.createDetachedCopy(realmObject, 0, maxDepth, cache);
    }
}
