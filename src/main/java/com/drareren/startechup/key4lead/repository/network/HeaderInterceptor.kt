package com.drareren.startechup.key4lead.repository.network

import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor for headers
 * @property prefManager SharedPrefManager?
*/

class HeaderInterceptor(private val prefManager: SharedPrefManager?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Obtenez la requête actuelle
        val originalRequest: okhttp3.Request = chain.request()

        // With a null prefManager or no stored token, requests pass unchanged.
        val sessionToken = prefManager?.getSessionToken()
        val token = sessionToken?.accessToken
        // An existing Authorization header is kept. A request rebuilt by TokenAuthenticator with a
        // fresh token therefore isn't overwritten by the stored one.
        val currentAuthorization = originalRequest.header(ApiInterface.AUTHORIZATION)
        // Vérifiez si l'en-tête Authorization est déjà présent
        val isAuthorizationPresent = !currentAuthorization.isNullOrEmpty()
        // Exact match on the full URL. Any query string would make it fail.
        val isRefreshingToken = originalRequest.url().toString() == ApiInterface.REFRESH_TOKEN

        // Si l'en-tête Authorization n'est pas présent
        return if (!token.isNullOrEmpty() && !isAuthorizationPresent && !isRefreshingToken) {

            // Créez une nouvelle requête en ajoutant l'en-tête Authorization
            val newRequest = originalRequest.newBuilder()
                .addHeader(ApiInterface.AUTHORIZATION, "${ApiInterface.BEARER} $token")
                .build()
            chain.proceed(newRequest)

        } else chain.proceed(originalRequest)
    }



}
