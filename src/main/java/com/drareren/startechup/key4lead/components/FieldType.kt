/*
 * Field types with string values; TEXT_B holds the capitalised Text alongside lowercase text.
 */
package com.drareren.startechup.key4lead.components

enum class FieldType(val value: String) {
    TEXT("text"),
    TEXT_B("Text"),
    RADIO_LIST("radioList"),
    CHECKBOX("checkbox"),
    TEXT_AREA("textArea"),
    QR_CODE("qrcode"),
    LEAD_RATING("leadRating"),
    PHOTO("photo"),
    FILE("file");
}
