package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Exhibitor : RealmObject() {
    @PrimaryKey
    var id: Int = 1
        private set // the table contains only one row (one exhibitor), we give it id = 1

    var dateModified: String = ""
    /**
     * Stays -1 until a company id is assigned.
     */
    var companyId: Int = -1
    var companyName: String = ""
    var email: String = ""
    var address: String = ""
    /**
     * Only nullable field; null means no logo URL.
     */
    var logoUrl: String? = null
}
