/*
 * Bluetooth device record of a name, an address and a UUID, sent through a Parcel as three strings
 * that are written and read in the same order.
 */
package com.drareren.startechup.key4lead.components.models

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class BTDevice(val name: String, val address: String, val uuid: UUID) : Parcelable {

    // Named CREATOR so it is exposed as the static field the Parcelable framework looks up.
    companion object CREATOR : Parcelable.Creator<BTDevice> {
        override fun createFromParcel(parcel: Parcel): BTDevice {
            return BTDevice(parcel)
        }

        override fun newArray(size: Int): Array<BTDevice?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the order writeToParcel writes; a null name or address becomes an empty string, but
     * UUID.fromString throws on a null or malformed string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        UUID.fromString(parcel.readString())
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(uuid.toString())
    }

    /**
     * Returns 0 because no special contents such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
