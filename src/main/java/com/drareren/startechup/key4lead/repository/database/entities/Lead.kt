/*
 * Stores one lead in Realm, keeping its form and answers as JSON strings that Gson decodes on each
 * read. toPostBody builds the upload map from the decoded form and answers, adding event and
 * company ids read from EventDatabase. toPrintBody pairs each visible question with its answer to
 * build printable text. isSynced combines the upload flags of the lead, its files and its surveys.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.google.gson.Gson
import com.drareren.startechup.key4lead.components.extensions.toPostString
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * The init block gives every lateinit field a value, so a newly built Lead can be read before
 * anything else sets it.
 */
open class Lead(uuid: String = "") : RealmObject() {
    @PrimaryKey
    lateinit var uuid: String
    lateinit var form: String
    lateinit var answer: String
    var formId: Int = -1
    var updatedDate: Date? = null
    var createdDate: Date? = null
    var isUploaded: Boolean = false
    @Ignore var isHeader: Boolean = false

    var language: Language? = null
    lateinit var files: RealmList<FileAnswer>
    lateinit var surveys: RealmList<Survey>
    var info: LeadInfo? = null

    init {
        this.uuid = uuid
        this.answer = ""
        this.form = ""
        this.formId = -1
        this.surveys = RealmList<Survey>()
        this.files = RealmList<FileAnswer>()
    }

    fun getForm(): LeadForm {
        return Gson().fromJson(this.form, LeadForm::class.java)
    }

    fun getAnswerList(): List<LeadAnswer> {
        val array = Gson().fromJson(this.answer, Array<LeadAnswer>::class.java)
        // A null parse result becomes an empty list instead of being returned.
        return if(array != null)  array.toList() else listOf()
    }

    fun toPostBody(): Map<String, Any> {
        val general = EventDatabase.getInstance()?.general
        // If the database, its general record, or the event or exhibitor inside it is missing, the
        // id falls back to 0.
        val eventId = general?.event?.id ?: 0
        val companyId = general?.exhibitor?.companyId ?: 0
        val questions = getForm().fields?.map(Question::toMap)
        val leadForms = mapOf(
                "formId" to formId,
                "leadId" to uuid,
                "barcode" to info?.barcode,
                "deviceType" to "android",
                "createdDate" to createdDate?.toPostString(),
                "updatedDate" to updatedDate?.toPostString(),
                "answers" to getAnswerList(),
                "questions" to questions
        )
        // The one form entry is wrapped in a list under leadForms.
        return mapOf(
                "eventId" to eventId,
                "leadId" to uuid,
                "companyId" to companyId,
                "leadForms" to listOf(leadForms)
        )
    }

    fun toPrintBody(): String {
        val description = mutableListOf<String>()
        description.add(EventDatabase.getInstance()?.general?.event?.name ?: "Event");
        description.add("\nContact form - ${createdDate}\n");
        // Only visible questions are printed. For each one, the answer JSON is parsed again and
        // searched by questionId.
        getForm().onlyVisibleQuestions().fields?.forEach { question ->
            val answer = getAnswerList().find { it.questionId == question.questionId };
            // A String is printed as is. A Number is read as a choiceId and replaced by that
            // choice's label. A List is read as several choiceIds, each cast to Double, and their
            // labels are joined. For example, [2.0, 5.0] with choices 2 "A" and 5 "B" gives "A,
            // B". Ids with no matching choice are dropped.
            val answerValue: String = when (answer) {
                null -> ""
                else -> when (answer.answerValue) {
                    is String -> answer.answerValue
                    is Number -> question.choices?.find { it.choiceId == answer.answerValue.toInt() }?.label ?: ""
                    is List<*> -> answer.answerValue.mapNotNull { arrElem ->
                        question.choices?.find { it.choiceId == (arrElem as Double).toInt() }?.label
                    }.joinToString(", ")
                    else -> ""
                }
            }
            description.add("${question.title} : $answerValue");
        }
        description.add("\nNote : ");
        return description.joinToString("\n") + "\n\n\n\n\n\n\n\n\n\n\n\n\n";
    }

    // Synced only when the lead, all its files and every survey are uploaded
    val isSynced: Boolean get() {
        // With no files and no surveys, both checks pass, so the result depends on isUploaded
        // alone.
        val filesSynced = files.none{ !it.isSynced }
        val surveysSynced = surveys.filter { !(it.isUploaded && filesSynced) }.count() == 0
        return isUploaded && filesSynced && surveysSynced
    }
}
