/*
 * Single Realm record of email settings: whether email is sent on sync, and its label.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Email : RealmObject() {

    @PrimaryKey
    var id : Int = 1
        private set
    var onSync : Boolean = false
    /**
     * Used as the label until a stored value replaces it.
     */
    var onSyncLabel : String = "Thank you"
    var dateModified : String = ""
}
