/*
 * Lead-creation reply: the inherited error plus the returned lead ids, empty by default.
 */
package com.drareren.startechup.key4lead.repository.network.response

class CreateLeadResponse : BaseResponse() {
    var leadIds = arrayOf<String>()
}
