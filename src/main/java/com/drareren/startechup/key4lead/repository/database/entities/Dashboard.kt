/*
 * Single Realm record of dashboard display settings: two colour strings and two display flags.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Dashboard : RealmObject() {

    @PrimaryKey
    var id : Int = 1
        /**
         * The setter is private, so Kotlin code cannot change the key from 1.
         */
        private set
    var backgroundColor : String = ""
    var foregroundColor : String = ""
    /**
     * JSON key "displayBanner" fills this field.
     */
    @SerializedName("displayBanner")
    var displayEventBanner : Boolean = false
    /**
     * JSON key "displayName" fills this field.
     */
    @SerializedName("displayName")
    var displayEventName : Boolean = false
    var dateModified : String = ""
}
