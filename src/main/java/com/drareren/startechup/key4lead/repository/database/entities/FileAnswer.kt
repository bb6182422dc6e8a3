package com.drareren.startechup.key4lead.repository.database.entities

import com.drareren.startechup.key4lead.components.FormType
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FileAnswer : RealmObject {
    @PrimaryKey
    var id: String
        private set // we generate the id ourselves by concatenating some fields (see constructor below)!
    var leadId: String
    var questionId: Int
    var questionFormId: Int
    var questionFieldCode: String
    var fileName: String
    var localPath: String
    var remotePath: String? = null
    var isSynced: Boolean = false
    var formType: String

    /**
     * Realm needs this no-argument constructor; it sets placeholders so every non-null field
     * starts initialised.
     */
    constructor() : super() {
        id = ""
        leadId = ""
        questionId = -1
        questionFormId = -1
        questionFieldCode = ""
        fileName = ""
        localPath = ""
        formType = FormType.LEAD.value
    }

    constructor(leadId: String, question: Question, formId: Int, localPath: String, formType: FormType) : this() {
        this.leadId = leadId
        this.questionId = question.questionId
        this.questionFormId = formId
        // A null field code becomes empty, so the id never contains "null".
        this.questionFieldCode = question.fieldCode ?: ""
        this.localPath = localPath
        this.formType = formType.value
        // Built last, once its parts are set; parts join with "-", e.g. "L7", 12, 3, "photo" gives
        // "L7-12-3-photo", so question 1 of form 23 can't give the same id.
        id = "${leadId}-${this.questionId}-${this.questionFormId}-${this.questionFieldCode}"
    }
}
