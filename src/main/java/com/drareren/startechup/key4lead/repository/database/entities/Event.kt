/*
 * Realm record for one event, holding its license key, schedule, images and scan mode.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Event : RealmObject() {

    /**
     * Defaults to -1; as the primary key, each stored event needs a distinct id.
     */
    @PrimaryKey
    var id : Int = -1
    var licenseKey : String = ""
    var name : String = ""
    /**
     * Place and both image URLs may be null.
     */
    var place : String? = null
    var start : String = ""
    var end : String = ""
    var iconUrl : String? = null
    var bannerUrl : String? = null
    var scanMode : String = ""
    var username : String = ""
    var dateModified : String = ""
}
