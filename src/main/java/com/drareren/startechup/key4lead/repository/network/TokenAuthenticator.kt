/*
 * Answers HTTP 401 responses from OkHttp. It refreshes the session token through ApiClient, stores
 * the new token, and retries the failed request with a new bearer header. It gives up on the
 * login, logout and switch-account URLs, and when no new token is obtained.
 */
package com.drareren.startechup.key4lead.repository.network

import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import okhttp3.Authenticator
import okhttp3.Route

/**
 * Class Token Authenticator
 * @property prefManager SharedPrefManager
 * */
class TokenAuthenticator(private val prefManager: SharedPrefManager?) : Authenticator {

    override fun authenticate(route: Route?, response: okhttp3.Response): okhttp3.Request? {
        val request = response.request()
        val path = request.url().toString()

        // Ne pas tenter de rafraîchir le token pour les endpoints d'authentification
        if (path == ApiInterface.LOGIN || path == ApiInterface.LOGOUT
            || path == ApiInterface.SWITCH_ACCOUNT) {
            // Returning null makes OkHttp pass the 401 response back to the caller.
            return null
        }

        // Récupérer un nouveau token d'accès
        var newAccessToken: String? = null
        ApiClient.getInstance().refreshToken { sessionToken ->
            if (sessionToken != null) {
                prefManager?.setSessionToken(sessionToken)
            }
            newAccessToken = sessionToken?.accessToken
        }
        if (newAccessToken.isNullOrEmpty()) {
            return null
        }
        // header() replaces the Authorization header set by HeaderInterceptor instead of adding a
        // second one.
        return response.request().newBuilder()
            .header(ApiInterface.AUTHORIZATION, "${ApiInterface.BEARER} $newAccessToken")
            .build()
    }



}
