/*
 * Persists one lead as a Realm object keyed by id, with contact fields, a rating string and a list
 * of form ids. copy() builds a new, unmanaged LeadInfo through the private all-fields constructor.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class LeadInfo(@PrimaryKey var id: String = "") : RealmObject() {
    var barcode: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var country: String = ""
    var email: String = ""
    var position: String = ""
    var company: String = ""
    var leadRating: String = ""
    var forms: RealmList<Int> = RealmList()

    // "Last, First", skipping empty parts; recomputed on every read
    @Ignore
    var fullName: String = ""
        get() = listOf(lastName, firstName).filter { it.isNotEmpty() }.joinToString(", ")
        private set

    /**
     * Runs the no-arg primary constructor first, then overwrites every stored field. It is
     * private, so only copy() in this class can call it.
     */
    private constructor(cId:String, cBarcode:String, cFirstName:String, cLastName:String,cCountry:String,cEmail:String,cPosition:String,cCompany:String,cLeadRating:String,cForms:RealmList<Int>) : this() {
        id = cId
        barcode = cBarcode
        firstName = cFirstName
        lastName = cLastName
        country = cCountry
        email = cEmail
        position = cPosition
        company = cCompany
        leadRating = cLeadRating
        forms = cForms
    }

    /**
     * Reads the current field values of this object. forms is passed by reference, so the copy and
     * the original hold the same list object.
     */
    fun copy() = LeadInfo(id,barcode,firstName,lastName,country,email,position,company,leadRating,forms)

}
