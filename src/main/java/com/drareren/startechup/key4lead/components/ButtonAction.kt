/*
 * Enum of three button actions, each paired with a lowercase string value.
 */
package com.drareren.startechup.key4lead.components

enum class ButtonAction(val value: String) {
    UPLOAD_PHOTO("upload_photo"),
    UPLOAD_FILE("upload_file"),
    QR_CODE("qr_code")
}
