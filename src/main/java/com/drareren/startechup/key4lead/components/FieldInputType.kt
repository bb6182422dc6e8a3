/*
 * Input types for fields as string values; TEXT and TEXT_B differ only by case, text versus Text.
 */
package com.drareren.startechup.key4lead.components

enum class FieldInputType(val value: String) {
    TEXT("text"),
    TEXT_B("Text"),
    EMAIL("email"),
    DATE("date"),
    NUMBER("number"),
    COUNTRY("country"),
    PHONE_NUMBER("phoneNumber"),
    SINGLE_CHOICE("singleChoice"),
    MULTI_CHOICE("multiChoice");
}
