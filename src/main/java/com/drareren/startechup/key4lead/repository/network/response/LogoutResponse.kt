/*
 * Logout reply; loggedOut stays false unless the server sets it to true.
 */
package com.drareren.startechup.key4lead.repository.network.response

class LogoutResponse : BaseResponse() {
    var loggedOut: Boolean = false
}
