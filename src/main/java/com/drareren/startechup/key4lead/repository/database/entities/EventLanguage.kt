/*
 * Stores an event language code in Realm, keyed by id; defaults give "en" with id 1.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class EventLanguage(
    code: String = "en",
    id: Int = 1,
) : RealmObject() {
    var code: String = code
    @PrimaryKey
    var id: Int = id
}
