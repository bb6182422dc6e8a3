/*
 * Server error holding a numeric code, default -1, and a message text.
 */
package com.drareren.startechup.key4lead.repository.network.response

class Error(var code : Int=-1, var errorMessage: String="")
