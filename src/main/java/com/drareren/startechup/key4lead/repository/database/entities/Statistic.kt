/*
 * Realm-stored usage event with a type, device and token, whose key is the creation time in
 * milliseconds.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class Statistic(mType: String = ""): RealmObject() {

    var type: String = ""
    @PrimaryKey var id: Long = 0L
    var device: String = "android"
    var token: String = "sample_token"

    init {
        type = mType
        id = Date().time
    }

    fun copy(): Statistic {
        val stat = Statistic(type)
        stat.device = device
        stat.token = token
        // The constructor stamps a fresh timestamp, so the original id must be copied back to keep
        // the same key.
        stat.id = id
        return stat
    }
}
