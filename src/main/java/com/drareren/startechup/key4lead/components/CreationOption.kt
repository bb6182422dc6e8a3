/*
 * Two creation options; the value of ID_ONLY is IDONLY, with no underscore.
 */
package com.drareren.startechup.key4lead.components

enum class CreationOption(val value: String) {
    PARSE("PARSE"),
    ID_ONLY("IDONLY")
}
