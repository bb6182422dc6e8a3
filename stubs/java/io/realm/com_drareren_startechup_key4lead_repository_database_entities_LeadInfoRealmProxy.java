// Stand-in for the Realm runtime: the managed form of LeadInfo; its members hand on to ProxySupport.
package io.realm;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

/**
 * Unlike the proxy that Realm's annotation processor generates, this stub overrides none of
 * LeadInfo's field accessors, and each static method passes its arguments on to ProxySupport
 * instead of reading or writing fields itself.
 */
public class com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy extends LeadInfo implements RealmObjectProxy {

    public com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy() {
        super();
        ProxySupport.bind(this);
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return ProxySupport.expectedObjectSchemaInfo(LeadInfo.class);
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return ProxySupport.columnInfo(LeadInfo.class, schemaInfo);
    }

    public static LeadInfo copyOrUpdate(Realm realm, LeadInfo object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return ProxySupport.copyOrUpdate(realm, object, update, cache);
    }

    /**
     * Realm's generated proxy gives insert and insertOrUpdate separate bodies; here both call one
     * ProxySupport.insert, with false for insert and true for insertOrUpdate.
     */
    public static long insert(Realm realm, LeadInfo object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxySupport.insert(realm, objects, false, cache);
    }

    public static long insertOrUpdate(Realm realm, LeadInfo object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxySupport.insert(realm, objects, true, cache);
    }

    public static LeadInfo createOrUpdateUsingJsonObject(Realm realm, org.json.JSONObject json, boolean update)
            throws org.json.JSONException {
        return ProxySupport.createOrUpdateUsingJsonObject(realm, LeadInfo.class, json, update);
    }

    public static LeadInfo createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return ProxySupport.createUsingJsonStream(realm, LeadInfo.class, reader);
    }

    public static LeadInfo createDetachedCopy(LeadInfo realmObject, int currentDepth, int maxDepth,
                                              Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
