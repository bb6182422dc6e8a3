/*
 * Upload reply giving a file name and url, both read-only in Kotlin.
 */
package com.drareren.startechup.key4lead.repository.network.response

class UploadResult : BaseResponse() {
    val fileName: String = ""
    val url = ""
}
