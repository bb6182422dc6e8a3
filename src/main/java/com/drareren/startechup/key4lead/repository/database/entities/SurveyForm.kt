/*
 * Realm-stored survey form with its ordered question list and a helper that returns a filtered
 * copy.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SurveyForm: RealmObject() {

    @PrimaryKey var formId: Int = -1
    var title: String = ""
    var order: Int = 0
    var dateModified: String = ""
    var questions: RealmList<Question>? = null

    fun onlyVisibleQuestions(): SurveyForm {
        val surveyForm = SurveyForm()
        surveyForm.formId = formId
        surveyForm.dateModified = dateModified
        surveyForm.title = title
        surveyForm.order = order
        val qs = RealmList<Question>()
        // Builds a new unmanaged form holding only the questions whose visible flag is set; the
        // same Question objects are reused and the original list is left unchanged.
        qs.addAll(questions?.filter { it.visible } ?: emptyList() )
        surveyForm.questions = qs

        return surveyForm

    }
}
