/*
 * Survey-creation reply: the inherited error plus SurveyInfo entries, an empty array by default.
 */
package com.drareren.startechup.key4lead.repository.network.response

class CreateSurveyResponse : BaseResponse() {
    var forms = arrayOf<SurveyInfo>()
}
