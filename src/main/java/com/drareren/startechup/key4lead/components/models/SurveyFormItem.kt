/*
 * Survey form entry with an id, a title and a selection flag that can be sent through a Parcel.
 */
package com.drareren.startechup.key4lead.components.models

import android.os.Parcel
import android.os.Parcelable

class SurveyFormItem(
        val id: Int,
        val title: String,
        var isSelected: Boolean = false
) : Parcelable {
    /**
     * isSelected travels as the text true or false. toBoolean accepts true in any letter case, and
     * any other or missing string gives false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()?: "",
            parcel.readString()?.toBoolean()?:false) {  }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(isSelected.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyFormItem> {
        override fun createFromParcel(parcel: Parcel): SurveyFormItem {
            return SurveyFormItem(parcel)
        }

        override fun newArray(size: Int): Array<SurveyFormItem?> {
            return arrayOfNulls(size)
        }
    }


}
