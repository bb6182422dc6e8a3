/*
 * Holds the list of creation modes, with checks for whether a given mode type is present.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.google.gson.annotations.SerializedName
import com.drareren.startechup.key4lead.components.CreationType
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CreationMode : RealmObject() {

    @PrimaryKey
    var id: Int = 1
        private set

    /**
     * JSON key "values" is read into modes.
     */
    @SerializedName("values")
    var modes: RealmList<CreateMode> = RealmList()
    var dateModified: String = ""

    /**
     * Each check scans modes and matches type against the CreationType value; an empty list makes
     * every check false.
     */
    fun hasManual() : Boolean{
        return modes.any{ it.type == CreationType.MANUAL.value }
    }

    fun hasQRCode() : Boolean{
        return modes.any{ it.type == CreationType.QR_CODE.value }
    }

    fun hasBarcode() : Boolean{
        return modes.any{ it.type == CreationType.BARCODE.value }
    }

    /**
     * Is true when either scan type exists. For example, a single QR_CODE mode makes this and
     * hasQRCode true but hasBarcode false.
     */
    fun hasScanCode() : Boolean{
        return modes.any{ it.type == CreationType.BARCODE.value || it.type == CreationType.QR_CODE.value }
    }
}
