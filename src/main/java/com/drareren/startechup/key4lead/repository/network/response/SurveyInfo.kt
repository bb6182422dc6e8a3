/*
 * Pairs a lead id with its survey form ids, both empty by default.
 */
package com.drareren.startechup.key4lead.repository.network.response

class SurveyInfo {
    var leadId = ""
    var surveyFormIds = listOf<Int>()
}
