/*
 * Opens the app-wide Realm file and offers reads and edits of saved logins and pending statistics.
 * The Builder fixes one configuration: file name, schema version 2 with a migration, and one
 * module. Building stores the new instance in the companion, so getInstance returns null until
 * build runs and returns the last built instance after that. Each write opens a Realm from that
 * configuration, changes it inside a transaction and closes it. The list and query reads return
 * results without closing the Realm they opened.
 */
package com.drareren.startechup.key4lead.repository.database

import com.drareren.startechup.key4lead.repository.database.entities.Event
import com.drareren.startechup.key4lead.repository.database.entities.Login
import com.drareren.startechup.key4lead.repository.database.entities.Statistic
import com.drareren.startechup.key4lead.repository.database.migration.AppRealmMigration
import com.drareren.startechup.key4lead.repository.database.modules.AppModule

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.kotlin.where

class AppDatabase private constructor(private val config: RealmConfiguration) : BaseDatabase(config) {
    class Builder {
        private val config = RealmConfiguration.Builder()
                .name("appDb.realm")
                .schemaVersion(2L)
                .migration(AppRealmMigration())
                .modules(AppModule())
                .build()

        /**
         * Replaces the shared instance that getInstance returns, so calling build again swaps the
         * database seen by every later caller.
         */
        fun build(): AppDatabase {
            database = AppDatabase(config)
            return database!!
        }
    }

    /**
     * Copies the event's icon, id and name onto the login whose licenseKey equals the event's; if
     * no login matches, the transaction changes nothing.
     */
    fun setLoginEvent(event: Event) {
        val realm = Realm.getInstance(config)
        realm.executeTransaction {
            val login = it.where<Login>()
                    .equalTo("licenseKey", event.licenseKey)
                    .findFirst()
            login?.iconUrl = event.iconUrl
            login?.eventId = event.id
            login?.eventName = event.name
        }
        realm.close()
    }

    /**
     * Sorting happens in memory after findAll, so the result is a plain Kotlin list ordered by
     * eventName rather than a live Realm result.
     */
    val loginList: List<Login> get() {
        return Realm.getInstance(config).where(Login::class.java)
                .findAll()
                .sortedBy { it.eventName }
    }

    /**
     * Returns every stored statistic as live results tied to the Realm opened here.
     */
    fun getPendingStats(): RealmResults<Statistic> {
        return Realm.getInstance(config).where(Statistic::class.java).findAll()
    }

    fun deleteStats(ids: List<Long>) {
        // The early return is needed because a query with no conditions matches every row, so an
        // empty list would otherwise delete all statistics.
        if (ids.isEmpty()) return

        val realm = Realm.getInstance(config)

        // Chains one equality test per id, joined by or: ids [3, 7] give id == 3 OR id == 7.
        var query = realm.where(Statistic::class.java)
        for ((index, id) in ids.withIndex()) {
            if (index > 0)
                query = query.or()

            query = query.equalTo("id", id)
        }

        realm.executeTransaction {
            query.findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    companion object {
        private var database: AppDatabase? = null

        fun getInstance(): AppDatabase? {
            return database
        }
    }
}
