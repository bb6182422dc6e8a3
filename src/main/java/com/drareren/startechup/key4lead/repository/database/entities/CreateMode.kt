/*
 * Realm record describing one way to create an entry, identified by its type string.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class CreateMode : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    /**
     * Realm rejects a null value here, so every stored mode needs a type.
     */
    @Required
    var type: String = ""
    var protocols: String? = null
    var options: String? = null
    var key: String? = null
    var encoded: Boolean = false
}
