/*
 * Rewrites one migrated Realm row in place. It reads the old values list of answer rows and turns
 * each into a SurveyAnswer whose value is typed by its dataType, then stores that list as JSON
 * text in answer. It then looks up the SurveyForm with the row's formId in the same dynamic Realm
 * and copies it, with its questions and choices, into unmanaged entity objects. That copy is
 * stored as JSON in form, and dateAdded is cleared. None of the three written fields is read
 * before it is written, so their order does not change the result.
 */
package com.drareren.startechup.key4lead.repository.database.migration

import com.google.gson.Gson
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Choice
import com.drareren.startechup.key4lead.repository.database.entities.Question
import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm
import io.realm.DynamicRealmObject
import io.realm.RealmList
import io.realm.RealmObjectSchema

/**
 * Per-object conversion of an old SurveyAnswer row into a Survey, matching the transform in
 * V4Migration.migrateSurveys. It expects formId already renamed, answer, form and dateAdded
 * already added, and the old values list still present. SurveyForm.questions must already hold
 * Question objects.
 */
internal object SurveyAnswerToSurvey : RealmObjectSchema.Function {

    /**
     * Realm calls this once for each object of the class being transformed. Fields are read by
     * name, so the names used here must match the schema as it stands at this migration step.
     */
    override fun apply(obj: DynamicRealmObject) {

        // This one Gson instance parses the ARRAY answers and produces both JSON strings written
        // for this object.
        val gson = Gson()

        // A null values list leaves answers null. An empty list gives an empty list, which is
        // written as "[]".
        val answers = obj.getList("values")?.map {
            val fieldId = it.getInt("id")
            val fieldValueType = it.getString("dataType")
            val strAnsValue = it.getString("answer")
            val otherAnswer = it.getString("others")

            // NUMBER text becomes an int, or -1 when it does not parse. ARRAY text "[2,4]" becomes
            // [2, 4], and an empty string becomes an empty array. Other types keep the text.
            val value = when {
                // toIntOrNull turns "12" into 12, and turns "1.5" or "" into -1.
                fieldValueType == ValueType.NUMBER.value ->
                    strAnsValue.toIntOrNull() ?: -1
                fieldValueType == ValueType.ARRAY.value ->
                    if (strAnsValue.isNotEmpty())
                        // Gson throws on text that is not a JSON array of ints, and that ends the
                        // transform for this object.
                        gson.fromJson(strAnsValue, Array<Int>::class.java)
                    else arrayOf<Int>()
                else -> strAnsValue
            }
            SurveyAnswer(
                fieldId,
                fieldValueType,
                value,
                otherAnswer
            )
        }
        // When answers is null, Gson serializes the empty Kotlin string itself, so answer holds a
        // JSON string of two quote marks rather than a list.
        val answerString = gson.toJson(answers ?: "")
        obj.setString("answer", answerString)

        // Every migrated row gets an empty dateAdded; nothing is carried over from the old row.
        obj.setString("dateAdded", "")

        //modify surveyForm
        val surveyForm: DynamicRealmObject? =
            obj.dynamicRealm.where(SurveyForm::class.java.simpleName)
                .equalTo("formId", obj.getInt("formId"))
                .findFirst()
        // An unmanaged copy used only for Gson. When no form has this formId, form is set empty.
        val formCopy =
            surveyForm?.let {
                // Only the fields named here are copied; any other field of the copy keeps its
                // constructor default in the JSON.
                SurveyForm().apply {
                    formId = it.getInt("formId")
                    dateModified = it.getString("dateModified")
                    title = it.getString("title")
                    order = it.getInt("order")
                    // A form whose questions list is null gets an empty RealmList, so its JSON
                    // carries an empty questions array.
                    questions = RealmList<Question>().apply {
                        addAll(
                            it.getList("questions")?.map {
                                Question().apply {
                                    questionId = it.getInt("questionId")
                                    formId = it.getInt("formId")
                                    title = it.getString("title")
                                    type = it.getString("type")
                                    inputType = it.getString("inputType")
                                    fieldCode = it.getString("fieldCode")
                                    allowOther = it.getBoolean("allowOther")
                                    order = it.getInt("order")
                                    visible = it.getBoolean("visible")
                                    // Choices are copied in their stored order, with the same null
                                    // handling as questions.
                                    choices = RealmList<Choice>().apply {
                                        addAll(
                                            it.getList("choices")?.map {
                                                Choice().apply {
                                                    choiceId = it.getInt("choiceId")
                                                    action = it.getString("action")
                                                    label = it.getString("label")
                                                    order = it.getInt("order")
                                                }
                                            } ?: emptyList()
                                        )
                                    }
                                }
                            } ?: emptyList()
                        )
                    }
                }
            }
        // When no form has the formId, formCopy is null and form is set to the empty string.
        val formString = formCopy?.run {
            gson.toJson(this)
        } ?: ""
        obj.setString("form", formString)
    }
}
