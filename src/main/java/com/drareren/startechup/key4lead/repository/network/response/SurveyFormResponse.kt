/*
 * Survey forms reply; surveyForms is null when the JSON leaves out the list.
 */
package com.drareren.startechup.key4lead.repository.network.response

import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm

class SurveyFormResponse : BaseResponse() {
    var surveyForms: List<SurveyForm>? = null
}
