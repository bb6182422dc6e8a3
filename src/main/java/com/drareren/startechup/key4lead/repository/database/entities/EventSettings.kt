/*
 * Stores event settings in Realm: the scan mode as a ScanModeCode value string, and a printer
 * flag.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.drareren.startechup.key4lead.components.ScanModeCode
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class EventSettings : RealmObject() {
    @PrimaryKey
    var id: Int = 1
        /**
         * The private setter leaves id fixed at 1 outside this class.
         */
        private set
    var scanMode: String = ScanModeCode.CLASSIC.value
    var isPrinterEnabled: Boolean = false
}
