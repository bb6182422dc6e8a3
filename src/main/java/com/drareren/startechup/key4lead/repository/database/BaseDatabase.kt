/*
 * Shared Realm helpers used by the app and event databases, all working on the configuration
 * passed by the subclass. Writes open a Realm, run one transaction and close it; getAll returns
 * live results from a Realm it leaves open.
 */
package com.drareren.startechup.key4lead.repository.database

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmResults

abstract class BaseDatabase(private val config: RealmConfiguration) {

    /**
     * Inserts the object, or overwrites the stored row with the same primary key.
     */
    fun <T : RealmObject> insertOrUpdate(realmObject: T) {
        val realm = Realm.getInstance(config)
        realm.executeTransaction {
            it.insertOrUpdate(realmObject)
        }
        realm.close()
    }

    fun <T : RealmModel> getAll(realmClass: Class<T>): RealmResults<T> {
        return Realm.getInstance(config).where(realmClass).findAll()
    }

    /**
     * Deletes every row of the given class in a single transaction.
     */
    fun <T : RealmModel> clearAll(realmClass: Class<T>) {
        val realm = Realm.getInstance(config)
        realm.executeTransaction {
            it.where(realmClass).findAll().deleteAllFromRealm()
        }
        realm.close()
    }
}
