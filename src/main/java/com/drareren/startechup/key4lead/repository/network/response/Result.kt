/*
 * Result holds either data or a BaseResponse error, and only the companion factories can build one
 * because the constructor is private.
 */
package com.drareren.startechup.key4lead.repository.network.response

import com.google.gson.Gson

/**
 * Holds either the data of a successful call or the error response.
 * @param <T>
 */

class Result<out T : Any?> private constructor(val data: T? = null, val error: BaseResponse? = null) {

    companion object {
        fun <T> success(data: T?): Result<T> {
            return Result(data)
        }

        /**
         * A null or empty message gives a generic "Unknown error". Otherwise the message is parsed
         * as BaseResponse JSON, and if parsing throws, the raw message becomes the error text.
         */
        fun <T> error(message: String?): Result<T> {
            if (message.isNullOrEmpty())
                return Result(null, createGenericError())
            else {
                return try {
                    val response = Gson().fromJson(message, BaseResponse::class.java)
                    Result(null, response)
                } catch (ex: Exception) {
                    Result(null, createGenericError(message ?: ""))
                }
            }
        }

        private fun createGenericError(message: String = "Unknown error") : BaseResponse {
            return BaseResponse().apply { error = Error(-1, message) }
        }
    }
}
