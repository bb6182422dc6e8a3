/*
 * Realm record that holds a list of Language entries and a modification string.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AttendeesLanguages : RealmObject() {

    @PrimaryKey
    var id : Int = 1
        /**
         * The private setter keeps the key at 1 from Kotlin code, so only one such row can be
         * stored.
         */
        private set
    var values : RealmList<Language> = RealmList()
    var dateModified : String = ""
}
