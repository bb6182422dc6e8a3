/*
 * Holds a participant's badge details as mutable strings that all start empty, and reshapes them
 * into a ParticipantResponse. Callers build it with only the id, fill the other fields, then call
 * toParticipantResponse to get the badge in the same form as a participant result.
 */
package com.drareren.startechup.key4lead.components.models

import com.drareren.startechup.key4lead.components.FieldCode
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse

class Badge(val id: String) {
    var firstName = ""
    var lastName = ""
    var company = ""
    var email = ""
    var civility = ""
    var codeCategory = ""
    var conference = ""
    var tel = ""
    var fax = ""
    var mobile = ""
    var address1 = ""
    var address2 = ""
    var postalCode = ""
    var city = ""
    var state = ""
    var country = ""
    /**
     * key and teFormat are not included in toParticipantResponse.
     */
    var key = ""
    var teFormat = ""

    /**
     * Builds one LeadAnswer per field, each with questionId 0 and the STRING value type. id, the
     * names, company, email and country use FieldCode values as their field code, while the rest
     * use their own property name as literal text. A blank field still yields an entry, with an
     * empty value.
     */
    fun toParticipantResponse(): ParticipantResponse{
        return ParticipantResponse(
                result = mutableListOf(
                        LeadAnswer(0, ValueType.STRING.value, id, FieldCode.ID.value),
                        LeadAnswer(0, ValueType.STRING.value, firstName, FieldCode.FIRST_NAME.value),
                        LeadAnswer(0, ValueType.STRING.value, lastName, FieldCode.LAST_NAME.value),
                        LeadAnswer(0, ValueType.STRING.value, company, FieldCode.COMPANY.value),
                        LeadAnswer(0, ValueType.STRING.value, email, FieldCode.EMAIL.value),
                        LeadAnswer(0, ValueType.STRING.value, country, FieldCode.COUNTRY.value),
                        LeadAnswer(0, ValueType.STRING.value, civility, "civility"),
                        LeadAnswer(0, ValueType.STRING.value, codeCategory, "codeCategory"),
                        LeadAnswer(0, ValueType.STRING.value, conference, "conference"),
                        LeadAnswer(0, ValueType.STRING.value, tel, "tel"),
                        LeadAnswer(0, ValueType.STRING.value, fax, "fax"),
                        LeadAnswer(0, ValueType.STRING.value, mobile, "mobile"),
                        LeadAnswer(0, ValueType.STRING.value, address1, "address1"),
                        LeadAnswer(0, ValueType.STRING.value, address2, "address2"),
                        LeadAnswer(0, ValueType.STRING.value, postalCode, "postalCode"),
                        LeadAnswer(0, ValueType.STRING.value, city, "city"),
                        LeadAnswer(0, ValueType.STRING.value, state, "state")

                )
        )
    }
}
