/*
 * Stores a form's Question list in Realm. onlyVisibleQuestions returns a new copy that keeps only
 * the visible questions.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LeadForm: RealmObject() {
    /**
     * The primary key is privately settable and only ever set to 1 here.
     */
    @PrimaryKey
    var dbId: Int = 1
        private set

    var id: Int = 1
    lateinit var dateModified: String
    var fields: RealmList<Question>? = null
    init {
        this.dbId = 1
        this.id = 1
        this.dateModified = ""
    }

    /**
     * The copy keeps dbId 1. If fields is null, the copy gets an empty list.
     */
    fun onlyVisibleQuestions(): LeadForm {
        val leadForm = LeadForm()
        leadForm.id = this.id
        leadForm.dateModified = this.dateModified

        val filteredFields = RealmList<Question>()
        this.fields?.filter { it.visible }?.apply { filteredFields.addAll(this) }
        leadForm.fields = filteredFields
        return leadForm
    }
}
