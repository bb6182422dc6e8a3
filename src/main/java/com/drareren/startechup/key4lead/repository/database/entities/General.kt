/*
 * Realm root record linking the event, lead form, attendee languages, dashboard, exhibitor,
 * creation mode and email objects; each link stays null until set.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.drareren.startechup.key4lead.repository.network.response.Error
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class General : RealmObject() {
    @PrimaryKey
    var id: Int = 1
        private set // the table contains only one row, we give it id = 1

    var event: Event? = null
    var leadForm: LeadForm? = null
    var attendeesLanguages: AttendeesLanguages? = null
    var dashBoard: Dashboard? = null
    var exhibitor: Exhibitor? = null
    var creationMode: CreationMode? = null
    var email: Email? = null
    @Ignore
    var error: Error? = null
}
