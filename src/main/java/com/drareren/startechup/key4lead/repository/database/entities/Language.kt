/*
 * Stores a language in Realm, keyed by its code, with a display name and default flag.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Language: RealmObject() {
    @PrimaryKey
    var code: String = ""
    var name: String = ""
    /**
     * Gson fills isDefault from the JSON key "default".
     */
    @SerializedName("default")
    var isDefault: Boolean  = false
}
