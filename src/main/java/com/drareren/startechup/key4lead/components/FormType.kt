/*
 * Two form kinds, lead and survey, each with a lowercase string value.
 */
package com.drareren.startechup.key4lead.components

enum class FormType(val value: String) {
    LEAD("lead"),
    SURVEY("survey");
}
