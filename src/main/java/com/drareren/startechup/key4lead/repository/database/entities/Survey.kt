/*
 * Realm-stored survey result for one lead and one form, keeping the form and the answers as JSON
 * strings plus attached file answers. Gson parses those strings on demand, and toPostBody joins
 * the ids, dates, parsed answers and mapped questions into one map for upload.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.google.gson.Gson
import com.drareren.startechup.key4lead.components.extensions.toPostString
import com.drareren.startechup.key4lead.components.models.SurveyAnswer

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class Survey(leadId: String = "", formId: Int = -1) : RealmObject() {

    var createdDate: Date? = null
    var updatedDate: Date? = null
    @PrimaryKey var id: String = ""
    var leadId: String = ""
    var formId: Int = -1
    var isUploaded: Boolean = false

    var form: String = "" // json
    var answer: String = "" // json
    var files: RealmList<FileAnswer> = RealmList()


    init {
        this.formId = formId
        this.leadId = leadId
        // The key combines lead and form, so each lead/form pair has one key; for example lead
        // "L7" with form 3 gives "L7-3".
        id = "$leadId-$formId"
    }

    fun getForm(): SurveyForm {
        return Gson().fromJson(form, SurveyForm::class.java)
    }

    val answerList: List<SurveyAnswer> get() {
        // Gson returns null for an empty string, so an unset answer yields an empty list instead.
        val answers = Gson().fromJson(answer, Array<SurveyAnswer>::class.java)
        return answers?.toList() ?: emptyList()
    }


    fun toPostBody(): Map<String, Any> {

        val data = mutableMapOf<String, Any>()
        val form = getForm()
        val questionList = form.questions?.map {
            it.toMap()
        } ?: emptyList()

        data["formId"] = formId
        data["leadId"] = leadId
        data["deviceType"] = "android"
        // A missing date is sent as an empty string rather than left out.
        data["createdDate"] = createdDate?.toPostString() ?:""
        data["updatedDate"] = updatedDate?.toPostString() ?:""
        data["answers"] = answerList
        data["questions"] = questionList

        return data

    }
}
