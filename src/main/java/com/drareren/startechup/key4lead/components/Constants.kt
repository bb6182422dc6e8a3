/*
 * Format templates for numbered keys, e.g. format(SURVEY_KEY, 3) gives question3, plus one UUID
 * string.
 */
package com.drareren.startechup.key4lead.components

object Constants {
    const val SURVEY_KEY = "question%d"
    const val LEAD_KEY = "field%d"
    const val ANS_OWNER = "%s-%d"
    const val SPP = "00001101-0000-1000-8000-00805F9B34FB"
}
