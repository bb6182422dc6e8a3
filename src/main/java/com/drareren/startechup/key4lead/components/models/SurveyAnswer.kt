/*
 * Answer to one survey question with a data type, a value and optional extra text, parcelled like
 * LeadAnswer but without a field code.
 */
package com.drareren.startechup.key4lead.components.models

import android.os.Parcel
import android.os.Parcelable

class SurveyAnswer(
        val questionId: Int,
        val dataType: String,
        val answerValue: Any?,
        val others: String? = null
) : Parcelable {
    /**
     * Reads fields in write order; answerValue is restored as a String, and a null value was
     * written as empty text.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()?: "",
            parcel.readString() as Any,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionId)
        parcel.writeString(dataType)
        parcel.writeString( answerValue?.toString() ?: "")
        parcel.writeString(others)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyAnswer> {
        override fun createFromParcel(parcel: Parcel): SurveyAnswer {
            return SurveyAnswer(parcel)
        }

        override fun newArray(size: Int): Array<SurveyAnswer?> {
            return arrayOfNulls(size)
        }
    }


}
