/*
 * Four value types, text, string, number and array, as lowercase strings.
 */
package com.drareren.startechup.key4lead.components

enum class ValueType(val value: String) {
    TEXT("text"),
    STRING("string"),
    NUMBER("number"),
    ARRAY("array");
}
