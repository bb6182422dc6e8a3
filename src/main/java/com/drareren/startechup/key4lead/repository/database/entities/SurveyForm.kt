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

    /**
     * Builds a new copy holding only visible questions. Null questions become an empty list.
     */
    fun onlyVisibleQuestions(): SurveyForm {
        val statik = SurveyForm()
        statik.formId = formId
        statik.dateModified = dateModified
        statik.title = title
        statik.order = order
        val qs = RealmList<Question>()
        qs.addAll(questions?.filter { it.visible } ?: emptyList() )
        statik.questions = qs

        return statik

    }
}
