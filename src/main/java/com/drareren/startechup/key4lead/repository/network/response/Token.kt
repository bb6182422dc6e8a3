/*
 * Token reply with access and refresh tokens, expiry text, and companyId defaulting to -1.
 */
package com.drareren.startechup.key4lead.repository.network.response

class Token : BaseResponse() {
    var accessToken = ""
    var refreshToken = ""
    var tokenExpiration = ""
    var companyId = -1
}
