/*
 * Upgrades the Login schema of the app database in cumulative steps: a file below version 1 gains
 * a required loginDate string, and a file below version 2 gains a required username string, so a
 * version 0 file gets both.
 */
package com.drareren.startechup.key4lead.repository.database.migration

import com.drareren.startechup.key4lead.repository.database.entities.Login
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class AppRealmMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        if (newVersion > oldVersion) {
            if (oldVersion < 1) {
                // A missing Login class gives null and the step is skipped, and hasField keeps a
                // rerun from adding the field twice.
                val loginRealmObjectSchema = realm.schema[Login::class.java.simpleName]
                loginRealmObjectSchema?.let {
                    if (!it.hasField("loginDate"))
                        it.addField("loginDate", String::class.java, FieldAttribute.REQUIRED)
                 }
            }

            if (oldVersion < 2) {
                val loginRealmObjectSchema = realm.schema[Login::class.java.simpleName]
                loginRealmObjectSchema?.let {
                    if (!it.hasField("username"))
                        it.addField("username", String::class.java, FieldAttribute.REQUIRED)
                }
            }
        }
    }
}
