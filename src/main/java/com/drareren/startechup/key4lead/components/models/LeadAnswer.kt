/*
 * Answer to one lead question, optionally tied to a field code, that can be passed through a
 * Parcel.
 */
package com.drareren.startechup.key4lead.components.models

import android.os.Parcel
import android.os.Parcelable

class LeadAnswer(
        var questionId: Int,
        val answerType: String,
        val answerValue: Any?,
        val fieldCode: String?,
        val others: String? = ""
) : Parcelable {
    /**
     * Fields come back in write order. answerValue always returns as a String, so a number written
     * earlier arrives as its toString form, and null arrives as empty text.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()?: "",
            parcel.readString() as Any,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionId)
        parcel.writeString(answerType)
        // Writing empty text in place of null keeps the cast in the parcel constructor from
        // failing.
        parcel.writeString( answerValue?.toString() ?: "")
        parcel.writeString(fieldCode)
        parcel.writeString(others)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeadAnswer> {
        override fun createFromParcel(parcel: Parcel): LeadAnswer {
            return LeadAnswer(parcel)
        }

        override fun newArray(size: Int): Array<LeadAnswer?> {
            return arrayOfNulls(size)
        }
    }


}
