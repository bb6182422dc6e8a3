/*
 * Selectable option with an id, a label and optional meta text, passed between Android components
 * as a Parcelable. isSelected is not in the primary constructor, so the parcel constructor sets it
 * after delegating.
 */
package com.drareren.startechup.key4lead.components.models

import android.os.Parcel
import android.os.Parcelable

class Choice(val id: Int,
             val label: String,
             val meta: String? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Choice> {

        const val MAX_CHOICES = 20

        override fun createFromParcel(parcel: Parcel): Choice {
            return Choice(parcel)
        }

        override fun newArray(size: Int): Array<Choice?> {
            return arrayOfNulls(size)
        }
    }

    var isSelected = false

    /**
     * Reads in the order writeToParcel writes; a null label becomes empty text and isSelected is
     * restored from 1 or 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()?: "",
            parcel.readString()) {
        isSelected = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(label)
        parcel.writeString(meta)
        parcel.writeInt(if(isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
