/*
 * Carries a list of LeadAnswer items and turns them into a Lead entity. It is Parcelable:
 * writeToParcel writes the answers as one array, the Parcel constructor reads that array back, and
 * CREATOR calls that constructor. toLead picks an id, stores the form as JSON, and sends each
 * answer through extractLeadInfo to fill a LeadInfo. It keeps only answers that match visible form
 * fields, plus any barcode answer.
 */
package com.drareren.startechup.key4lead.repository.network.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.drareren.startechup.key4lead.components.FieldCode
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.utils.LeadUtils
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo

class ParticipantResponse(val result: List<LeadAnswer>) : BaseResponse(), Parcelable {
    /**
     * A null array from the parcel gives an empty list, and each element is cast back to
     * LeadAnswer.
     */
    constructor(parcel: Parcel) : this(
        parcel.readArray(LeadAnswer::class.java.classLoader)?.map { it as LeadAnswer }?.toList() ?: emptyList()
    )

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeArray(result.toTypedArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toLead(form: LeadForm?): Lead {
        val gson = Gson()
        // The id comes from an ID answer whose value is a String; with no such answer, or a
        // non-String value, a random id is used.
        val leadId = result.firstOrNull { it.fieldCode == FieldCode.ID.value }?.answerValue as? String
            ?: LeadUtils.randomId

        val lead = Lead(leadId)

        lead.form = gson.toJson(form)
        // Without a form, formId is -1.
        lead.formId = form?.id ?: -1
        lead.isUploaded = false

        val leadInfo = LeadInfo(leadId)
        // This is null when the form or its fields are null, and then no answer is kept except the
        // barcode added below.
        val fields = form?.fields?.filter { it.visible == true }
        val answers = mutableListOf<LeadAnswer>()

        var barcode: LeadAnswer? = null
        result.forEach {
            extractLeadInfo(leadInfo, it)

            if (it.fieldCode == FieldCode.BARCODE.value) {
                barcode = it
            }

            // Only answers matching a visible question of the form are kept
            fields?.firstOrNull { f -> f.fieldCode == it.fieldCode }?.let { question ->
                it.questionId = question.questionId
                answers.add(it)
            }
        }

        // The barcode answer is appended when no visible field matched it, for example when the
        // form has no barcode field; with two barcode answers the last one wins.
        if (barcode != null) {
            if (answers.count { a -> a.fieldCode == FieldCode.BARCODE.value } <= 0) {
                answers.add(barcode!!)
            }
            leadInfo.barcode = barcode!!.answerValue.toString()
        }

        lead.info = leadInfo
        lead.answer = gson.toJson(answers.toList())

        return lead
    }

    /**
     * Copies known field codes into LeadInfo as strings; any other code is ignored.
     */
    private fun extractLeadInfo(leadInfo: LeadInfo, answer: LeadAnswer) {
        when (answer.fieldCode) {
            FieldCode.FIRST_NAME.value -> leadInfo.firstName = answer.answerValue.toString()
            FieldCode.LAST_NAME.value -> leadInfo.lastName = answer.answerValue.toString()
            FieldCode.EMAIL.value -> leadInfo.email = answer.answerValue.toString()
            FieldCode.POSITION.value -> leadInfo.position = answer.answerValue.toString()
            FieldCode.COUNTRY.value -> leadInfo.country = answer.answerValue.toString()
            FieldCode.BARCODE.value -> leadInfo.barcode = answer.answerValue.toString()
            FieldCode.COMPANY.value -> leadInfo.company = answer.answerValue.toString()
            FieldCode.ID.value -> leadInfo.id = answer.answerValue.toString()
        }
    }

    companion object CREATOR : Parcelable.Creator<ParticipantResponse> {
        override fun createFromParcel(parcel: Parcel): ParticipantResponse {
            return ParticipantResponse(parcel)
        }

        override fun newArray(size: Int): Array<ParticipantResponse?> {
            return arrayOfNulls(size)
        }
    }
}
