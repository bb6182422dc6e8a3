/*
 * Four creation types, each with a mixed-case string value such as QRCode.
 */
package com.drareren.startechup.key4lead.components

enum class CreationType(val value: String) {
    MANUAL("Manual"),
    BARCODE("Barcode"),
    QR_CODE("QRCode"),
    NFC("NFC");
}
