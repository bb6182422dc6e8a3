/*
 * Stores one license login as a Realm object keyed by license key, and is Parcelable so it can be
 * passed between Android components. writeToParcel and the Parcel constructor must keep the same
 * field order: license key, username, icon URL, event id, event name. loginDate and isCurrent are
 * not written to the parcel.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Login(
        @PrimaryKey var licenseKey: String = "",
        var username: String = "",
        var iconUrl: String? = null,
        var eventId: Int = -1,
        var eventName: String = "") : RealmObject(), Parcelable {

    /**
     * Set to the construction time in Date.toString() form, so an object rebuilt from a Parcel
     * gets a new timestamp.
     */
    var loginDate: String = Date().toString()

    /**
     * Ignored by Realm, so it is never persisted and is false on any newly constructed or
     * unparceled object.
     */
    @Ignore
    var isCurrent: Boolean = false

    /**
     * Null strings fall back to empty, except iconUrl, which stays nullable.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readInt(),
            parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(licenseKey)
        parcel.writeString(username)
        parcel.writeString(iconUrl)
        parcel.writeInt(eventId)
        parcel.writeString(eventName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android's Parcelable contract looks up that field to rebuild Login
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<Login> {
        override fun createFromParcel(parcel: Parcel): Login {
            return Login(parcel)
        }

        override fun newArray(size: Int): Array<Login?> {
            return arrayOfNulls(size)
        }
    }

}
