/*
 * Field codes, each mapped to a camelCase string key such as leadRating for LEAD_RATING.
 */
package com.drareren.startechup.key4lead.components

enum class FieldCode(val value: String) {
    ID("id"),
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    COMPANY("company"),
    COUNTRY("country"),
    POSITION("position"),
    EMAIL("email"),
    GENDER("gender"),
    LEAD_RATING("leadRating"),
    BARCODE("barcode"),
}
