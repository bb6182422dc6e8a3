/*
 * Reshapes an existing Realm database through the dynamic schema API. startMigration is the only
 * entry point. It first rebuilds the question lists of LeadForm and SurveyForm on shared Question
 * and Choice classes. It then renames the old answer classes to Survey and Lead, folding each
 * row's answers and its matching form into JSON strings. Finally it adds a field to Exhibitor and
 * drops the replaced classes. Each step reads what the earlier steps produced, so the call order
 * inside startMigration must be kept.
 */
package com.drareren.startechup.key4lead.repository.database.migration

import com.google.gson.Gson
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Choice
import com.drareren.startechup.key4lead.repository.database.entities.Exhibitor
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.Question
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmList
import io.realm.RealmObjectSchema
import io.realm.RealmSchema

/**
 * Holds no state; every method works only on the DynamicRealm passed to it.
 */
class V4Migration {

    /**
     * The form steps run before migrateSurveys and migrateLeads because those two read the forms'
     * questions and fields lists as Question objects with choices lists, which exist only after
     * the form steps. On a database without Question, migrateLeadForms creates Question and Choice
     * and migrateSurveyForms reuses them.
     */
    fun startMigration(realm: DynamicRealm) {

        // migrate leads and surveyForm, surveyAnswers and lead form form field/choices
        migrateLeadForms(realm)

        migrateSurveyForms(realm)

        migrateSurveys(realm)

        migrateLeads(realm)

        // add companyId to Exhibitor Class
        realm.schema.get(Exhibitor::class.java.simpleName)?.addField(
            "companyId",
            Int::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )

        // Old classes are removed only at the end because the transforms above still read their
        // objects through the values, questions and fields lists. Each removal is guarded, so a
        // class that is already absent is simply passed over.
        if (realm.schema.contains("SurveyFieldAnswer")) {
            // remove old classes
            realm.schema.remove("SurveyFieldAnswer")
        }
        if (realm.schema.contains("SurveyQuestion")) {
            // remove old classes
            realm.schema.remove("SurveyQuestion")
        }
        if (realm.schema.contains("SurveyChoice")) {
            // remove old classes
            realm.schema.remove("SurveyChoice")
        }
        if (realm.schema.contains("LeadFieldAnswer")) {
            // remove old classes
            realm.schema.remove("LeadFieldAnswer")
        }
        if (realm.schema.contains("LeadFormField")) {
            // remove old classes
            realm.schema.remove("LeadFormField")
        }
        if (realm.schema.contains("LeadFormChoice")) {
            // remove old classes
            realm.schema.remove("LeadFormChoice")
        }
    }

    /**
     * Renames SurveyAnswer to Survey and collapses each row's values list into one JSON answer
     * string, plus a JSON snapshot of the matching SurveyForm in form.
     */
    private fun migrateSurveys(realm: DynamicRealm) {

        val schema = realm.schema

        // Without the old class there is nothing to convert, so the whole step, including the
        // renames, is skipped.
        if (!schema.contains("SurveyAnswer")) {
            return
        }

        // modify surveyAnswer to Survey
        schema
            .rename("SurveyAnswer", Survey::class.java.simpleName)
            .renameField("surveyFormId", "formId")
            .addField("answer", String::class.java, FieldAttribute.REQUIRED) // need to update
            .addField("form", String::class.java, FieldAttribute.REQUIRED) // need to update
            .addField("dateAdded", String::class.java, FieldAttribute.REQUIRED) // need to update
            .transform { obj ->

                val gson = Gson()

                // Each old value row becomes a SurveyAnswer whose answer text is converted by
                // dataType. For example, NUMBER "12" gives 12 and "abc" gives -1; ARRAY "[1,3]"
                // gives the ints 1 and 3, and empty text gives an empty array; any other type
                // keeps the text as is.
                val answers = obj.getList("values")?.map {
                    val fieldId = it.getInt("id")
                    val fieldValueType = it.getString("dataType")
                    val strAnsValue = it.getString("answer")
                    val otherAnswer = it.getString("others")

                    val value = when {
                        fieldValueType == ValueType.NUMBER.value ->
                            strAnsValue.toIntOrNull() ?: -1
                        fieldValueType == ValueType.ARRAY.value ->
                            if (strAnsValue.isNotEmpty())
                                // Gson must read the text as a JSON array of ints; text in another
                                // shape makes fromJson throw, which aborts the migration.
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
                // When the row has no values list, the empty string itself is serialized, so
                // answer holds a quoted JSON string rather than an array.
                val answerString = gson.toJson(answers ?: "")
                obj.setString("answer", answerString)

                // dateAdded is required but has no source in the old row, so every migrated survey
                // gets an empty value.
                obj.setString("dateAdded", "")

                //modify surveyForm
                val surveyForm: DynamicRealmObject? =
                    obj.dynamicRealm.where(SurveyForm::class.java.simpleName)
                        .equalTo("formId", obj.getInt("formId"))
                        .findFirst()
                // The form is found by formId, which already carries the renamed field because
                // renameField ran before transform. It is copied field by field into unmanaged
                // SurveyForm, Question and Choice objects for Gson to write, and a missing list
                // becomes an empty one.
                val formCopy =
                    surveyForm?.let {
                        SurveyForm().apply {
                            formId = it.getInt("formId")
                            dateModified = it.getString("dateModified")
                            title = it.getString("title")
                            order = it.getInt("order")
                            questions = RealmList<Question>().apply {
                                addAll(
                                    surveyForm.getList("questions")?.map {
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
                // If no SurveyForm has this formId, form is stored as an empty string.
                val formString = formCopy?.run {
                    gson.toJson(this)
                } ?: ""
                obj.setString("form", formString)
            }
            .removeField("values")
    }

    /**
     * Does the same conversion as migrateSurveys for LeadAnswer, which becomes Lead. regId,
     * leadFormId and leadInfo are renamed to uuid, formId and info. Answer rows become LeadAnswer
     * JSON with their fieldCode kept, and the LeadForm matched by id is snapshotted into form.
     * Leads get no dateAdded field.
     */
    private fun migrateLeads(realm: DynamicRealm) {
        val schema = realm.schema

        // The whole lead step, renames included, runs only while the old LeadAnswer class still
        // exists.
        if (!schema.contains("LeadAnswer")) {
            return
        }

        // modify To Lead
        schema
            .rename("LeadAnswer", Lead::class.java.simpleName)
            .renameField("regId", "uuid")
            .renameField("leadFormId", "formId")
            .renameField("leadInfo", "info")
            .addField("answer", String::class.java, FieldAttribute.REQUIRED) // need to update
            .addField("form", String::class.java, FieldAttribute.REQUIRED) // need to update
            .transform { obj ->

                val gson = Gson()

                // Lead value rows use fieldId, fieldValueType, fieldValue, fieldCode and
                // otherAnswer. The value text is converted exactly as for surveys, so NUMBER "7"
                // gives 7 and unparsable text gives -1.
                val answers = obj.getList("values")?.map {
                    val fieldId = it.getInt("fieldId")
                    val fieldValueType = it.getString("fieldValueType")
                    val strAnsValue = it.getString("fieldValue")
                    val fieldCode = it.getString("fieldCode")
                    val otherAnswer = it.getString("otherAnswer")

                    val value = when {
                        fieldValueType == ValueType.NUMBER.value ->
                            strAnsValue.toIntOrNull() ?: -1
                        fieldValueType == ValueType.ARRAY.value ->
                            if (strAnsValue.isNotEmpty())
                                gson.fromJson(strAnsValue, Array<Int>::class.java)
                            else arrayOf<Int>()
                        else -> strAnsValue
                    }

                    LeadAnswer(
                        fieldId,
                        fieldValueType,
                        value,
                        fieldCode,
                        otherAnswer
                    )
                }

                val answerString = gson.toJson(answers ?: "")
                obj.setString("answer", answerString)
                //modify leadForm
                val leadForm: DynamicRealmObject? = obj.dynamicRealm.where(LeadForm::class.java.simpleName)
                    .equalTo("id", obj.getInt("formId"))
                    .findFirst()
                // The copy holds only id, dateModified and the fields list with each question's
                // choices; it is matched on LeadForm.id against the renamed formId.
                val formCopy =
                    leadForm?.let {
                        LeadForm().apply {
                            id = it.getInt("id")
                            dateModified = it.getString("dateModified")
                            fields = RealmList<Question>().apply {
                                addAll(
                                    it.getList("fields")?.map {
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
                // A lead whose formId matches no LeadForm stores an empty form string.
                val formString = formCopy?.run {
                    gson.toJson(this)
                } ?: ""
                obj.setString("form", formString)
            }
            .removeField("values")
    }

    /**
     * Create new Schema for Question and Choice modified version of LeadFormChoice and LeadFormField,
     * Also add choices field to Question
     *
     * @return Question schema
     */
    private fun createQuestionSchema(schema: RealmSchema): RealmObjectSchema? =
        with(schema) {
            get(Question::class.java.simpleName)?.let {
                // This method is called once per form migration. When Question already exists, as
                // on the second call, its schema is returned unchanged and Choice is not created
                // again.
                return@with it
            }

            create(Question::class.java.simpleName)?.apply {
                // questionId is the primary key, so transformToQuestion must pass each id to
                // createObject. Two questions with the same id cannot both exist.
                addField("questionId", Int::class.javaPrimitiveType!!, FieldAttribute.PRIMARY_KEY)
                addField("formId", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                addField("title", String::class.java, FieldAttribute.REQUIRED)
                addField("type", String::class.java, FieldAttribute.REQUIRED)
                addField("inputType", String::class.java)
                addField("fieldCode", String::class.java)
                addField("allowOther", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                addField("order", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                addField("visible", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                // optional and headerTag have no counterpart in the old rows. transformToQuestion
                // never sets them, so migrated questions keep Realm's default values.
                addField("optional", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                addField("headerTag", String::class.java)

                // Choice is created only inside this branch, so it appears only when Question is
                // created here. Its questionId field refers back to the owning question by value.
                val choiceSchema = create(Choice::class.java.simpleName)?.apply {
                    addField("choiceId", Int::class.javaPrimitiveType!!, FieldAttribute.PRIMARY_KEY)
                    addField("action", String::class.java)
                    addField("label", String::class.java, FieldAttribute.REQUIRED)
                    addField("order", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                    addField("questionId", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                }

                // The choices list is added only when the Choice schema was obtained.
                choiceSchema?.let {
                    addRealmListField("choices", it)
                }
            }
        }

    /**
     * Replaces SurveyForm's old questions list with a list of new Question objects. A field cannot
     * be added under a name that is still in use, so the data goes into tmp_questions first. The
     * old field is then removed and the temporary one takes the name questions.
     */
    private fun migrateSurveyForms(realm: DynamicRealm) {

        val schema = realm.schema

        // If no Question schema is returned, the step does nothing and SurveyForm keeps its old
        // list.
        val questionSchema = createQuestionSchema(schema)

        questionSchema?.run {

            schema.get(SurveyForm::class.java.simpleName)?.also {
                it.addRealmListField("tmp_questions", questionSchema)?.transform { surveyFormObj ->
                    val questions = transformToQuestion(
                        realm,
                        "questions", "tmp_questions",
                        surveyFormObj
                    )
                    // Each form gets its own list of freshly created Question objects, built from
                    // its old questions list.
                    surveyFormObj.setList("tmp_questions", questions)
                }?.removeField("questions")?.renameField("tmp_questions", "questions")
            }
        }
    }

    /**
     * Works like migrateSurveyForms for LeadForm, whose old list is named fields; the new list of
     * Question objects ends up under fields again.
     */
    private fun migrateLeadForms(realm: DynamicRealm) {

        val schema = realm.schema

        // This runs first in startMigration, so on a database without Question this call is the
        // one that creates Question and Choice.
        val questionSchema = createQuestionSchema(schema)

        questionSchema?.run {

            schema.get(LeadForm::class.java.simpleName)?.also {
                it.addRealmListField("tmp_questions", questionSchema)?.transform { leadFormObj ->
                    val questions = transformToQuestion(
                        realm,
                        "fields", "tmp_questions",
                        leadFormObj
                    )
                    leadFormObj.setList("tmp_questions", questions)
                }?.removeField("fields")?.renameField("tmp_questions", "fields")
            }
        }
    }

    /**
     * Builds managed Question objects from the old list named oldKey on one form and returns them
     * for the caller to store. Each Question is created with its questionId as primary key, the
     * common fields are copied, and its choices are rebuilt as Choice objects.
     */
    internal fun transformToQuestion(
        realm: DynamicRealm,
        oldKey: String, tempKey: String,
        formObject: DynamicRealmObject
    ) =
        RealmList<DynamicRealmObject>().also { questionList ->
            formObject.getList(oldKey)?.run {
                for (it in this) {
                    val questionId = it.getInt("questionId")
                    // createObject inserts the object into the realm at once, before it is added
                    // to the returned list.
                    val question = realm.createObject(Question::class.java.simpleName, questionId)
                    question?.apply {
                        setInt("formId", it.getInt("formId"))
                        setString("title", it.getString("title"))
                        setString("type", it.getString("type"))
                        setString("inputType", it.getString("inputType"))
                        setString("fieldCode", it.getString("fieldCode"))
                        setBoolean("allowOther", it.getBoolean("allowOther"))
                        setInt("order", it.getInt("order"))
                        setBoolean("visible", it.getBoolean("visible"))

                        RealmList<DynamicRealmObject>().also { choiceList ->
                            it.getList("choices")?.run {
                                for (ch in this) {
                                    val choiceId = ch.getInt("choiceId")
                                    // Choice ids are checked across the whole Choice class, not
                                    // just this question. For example, if questions 1 and 2 both
                                    // list choiceId 7, question 1 creates Choice 7 with questionId
                                    // 1 and question 2 skips it, so 7 is absent from question 2's
                                    // choices.
                                    val count =
                                        realm.where(Choice::class.java.simpleName)
                                            .equalTo("choiceId", choiceId)
                                            .count()
                                    // choices already created are not added again
                                    if (count > 0L) {
                                        continue
                                    }

                                    val choice = realm.createObject(
                                        Choice::class.java.simpleName,
                                        choiceId
                                    )
                                    choice?.apply {
                                        setString("action", ch.getString("action"))
                                        setString("label", ch.getString("label"))
                                        setInt("order", ch.getInt("order"))
                                        // questionId comes from the enclosing question being
                                        // built, not from the old choice row.
                                        setInt("questionId", questionId)
                                        choiceList.add(this)
                                    }
                                }
                            }
                            // The list is set even when no choice was created, leaving the
                            // question with an empty choices list.
                            setList("choices", choiceList)
                        }
                        // Only questions that createObject returned are collected, in the order of
                        // the old list.
                        questionList.add(this)
                    }
                }
            }
        }
}
