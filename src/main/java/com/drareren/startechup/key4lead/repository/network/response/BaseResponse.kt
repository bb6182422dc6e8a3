/*
 * Base response that Gson fills; error stays null unless the JSON has "error".
 */
package com.drareren.startechup.key4lead.repository.network.response

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("error")
    var error: Error? = null
}
