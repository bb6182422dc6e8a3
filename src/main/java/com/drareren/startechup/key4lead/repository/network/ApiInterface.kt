/*
 * Declares the Retrofit calls the app makes to its backend and builds the one shared client that
 * runs them. Each call names a full URL from the companion constants, so the base URL given to the
 * builder is not used for these calls. getInstance builds the client on the first call and stores
 * it. In that client, HeaderInterceptor adds the bearer token read from SharedPrefManager, and
 * TokenAuthenticator answers 401 responses with a refreshed token. A hostname check allows
 * connections only to HOST_NAME, and Gson maps request and response bodies. Every later call
 * returns the stored INSTANCE.
 */
package com.drareren.startechup.key4lead.repository.network

import com.google.gson.GsonBuilder
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Statistic
import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import com.drareren.startechup.key4lead.repository.network.response.CreateLeadResponse
import com.drareren.startechup.key4lead.repository.network.response.CreateSurveyResponse
import com.drareren.startechup.key4lead.repository.network.response.LogoutResponse
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import com.drareren.startechup.key4lead.repository.network.response.SurveyFormResponse
import com.drareren.startechup.key4lead.repository.network.response.Token
import com.drareren.startechup.key4lead.repository.network.response.UploadResult
import java.lang.reflect.Modifier
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Dispatcher
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Interface for api Interface
 * @property GENERAL String
 * @property LOGIN String
 * @property SWITCH_ACCOUNT String
 * @property LOGOUT String
 * @property REFRESH_TOKEN String
 * @property CREATE_LEADS String
 * @property UPLOAD_FILE String
 * @property SURVEY String
 * @property STATISTICS String
 * @property CREATE_SURVEYS String
 * @property PARTICIPANT String
 * @property FORCED_LOGOUT String
 * @property CREATE_LEAD String
 * @property CREATE_SURVEY String
 * @property CONTACT String
 * @property BEARER String
 * @property AUTHORIZATION String
 * @property HOST_NAME String
 * @property BASE String
 * @property API String
 * @property ANDROID String
 * @property INSTANCE ApiInterface?
 */

@JvmSuppressWildcards
interface ApiInterface {

    /**
     * No token parameter is needed: HeaderInterceptor adds the bearer header whenever a session
     * access token is stored.
     */
    @retrofit2.http.GET(GENERAL)
    fun general(): retrofit2.Call<General>

    /**
     * Sends the license in the key header and the username as a query parameter. deviceType
     * defaults to ANDROID, so callers can leave it out.
     */
    @retrofit2.http.POST(LOGIN)
    fun login(
        @retrofit2.http.Header("key") license: String,
        @retrofit2.http.Query("username") username: String,
        @retrofit2.http.Query("deviceType") deviceType: String = ANDROID
    ): retrofit2.Call<Token>

    /**
     * Sends the refresh token in the token header. TokenAuthenticator compares request URLs with
     * LOGOUT and does not retry this call with a refreshed token.
     */
    @retrofit2.http.POST(LOGOUT)
    fun logout(@retrofit2.http.Header("token") refreshToken: String): retrofit2.Call<LogoutResponse>

    /**
     * Needs both the license header and the current token header, and returns a new Token for the
     * given username.
     */
    @retrofit2.http.POST(SWITCH_ACCOUNT)
    fun switchAccount(
        @retrofit2.http.Header("key") license: String,
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Query("username") username: String,
        @retrofit2.http.Query("deviceType") deviceType: String = ANDROID
    ): retrofit2.Call<Token>

    /**
     * HeaderInterceptor compares the full URL string with REFRESH_TOKEN and adds no bearer header
     * to this request, so only the token header goes with it.
     */
    @retrofit2.http.POST(REFRESH_TOKEN)
    fun refreshToken(@retrofit2.http.Header("token") token: String): retrofit2.Call<Token>

    /**
     * The file arrives as a prebuilt MultipartBody.Part that carries its own form-data name, which
     * is why its annotation has no name. The ids travel in the query string.
     */
    @retrofit2.http.Multipart
    @retrofit2.http.POST(UPLOAD_FILE)
    fun uploadFile(
        @retrofit2.http.Query("isLead") isLead: Boolean,
        @retrofit2.http.Query("leadId") leadId: String,
        @retrofit2.http.Query("questionId") questionId: Int,
        @retrofit2.http.Query("formId") formId: Int,
        @retrofit2.http.Part("description") description: okhttp3.RequestBody,
        @retrofit2.http.Part file: MultipartBody.Part
    ): retrofit2.Call<UploadResult>

    /**
     * The plural calls send a list in one request to the batch endpoints.
     */
    @retrofit2.http.POST(CREATE_LEADS)
    fun submitLeads(@retrofit2.http.Body body: List<Map<String, Any>>): retrofit2.Call<CreateLeadResponse>

    /**
     * The Gson converter serializes the map, so each value becomes whatever JSON Gson produces for
     * its runtime type.
     */
    @retrofit2.http.POST(CREATE_LEAD)
    fun submitLead(@retrofit2.http.Body body: Map<String, Any>): retrofit2.Call<CreateLeadResponse>

    /**
     * Looks up a participant by a scanned barcode within one event.
     */
    @retrofit2.http.GET(PARTICIPANT)
    fun getParticipant(
        @retrofit2.http.Query("barcode") barcode: String,
        @retrofit2.http.Query("eventId") eventId: Int
    ): retrofit2.Call<ParticipantResponse>

    @retrofit2.http.GET(SURVEY)
    fun surveyForms(): retrofit2.Call<SurveyFormResponse>

    /**
     * Sends a batch of statistics and parses the response as a JSON array of numbers.
     */
    @retrofit2.http.POST(STATISTICS)
    fun submitStats(@retrofit2.http.Body body: List<Statistic>): retrofit2.Call<List<Long>>

    @retrofit2.http.POST(CREATE_SURVEY)
    fun submitSurvey(@retrofit2.http.Body body: Map<String, Any>): retrofit2.Call<CreateSurveyResponse>

    @retrofit2.http.POST(CREATE_SURVEYS)
    fun submitSurveys(@retrofit2.http.Body body: List<Map<String, Any>>): retrofit2.Call<CreateSurveyResponse>

    /**
     * Holds the endpoint URLs and the lazily built singleton. The header names and the URLs that
     * other classes compare requests against are public, and the rest stay private.
     */
    companion object {
        const val FORCED_LOGOUT: String = "Forced Log out by"
        const val AUTHORIZATION: String = "Authorization"
        const val BEARER: String = "Bearer"

        private const val BASE = "https://api.example"
        // Every endpoint is built by concatenation, for example GENERAL is BASE followed by
        // /api/Client/General. Comparisons in other classes use these exact strings.
        private const val API = "$BASE/api"
        private const val GENERAL = "$API/Client/General"
        const val LOGIN = "$API/Token/ClientToken"
        const val SWITCH_ACCOUNT = "$API/Token/SwitchAccount"
        const val LOGOUT = "$API/Token/Logout"
        const val REFRESH_TOKEN = "$API/Token/Refresh"
        private const val CREATE_LEAD = "$API/LeadForms/AddLeadForm"
        private const val CREATE_LEADS = "$API/LeadForms/AddLeadFormList"
        private const val CREATE_SURVEY = "$API/SurveyForms/AddSurveyForm"
        private const val CREATE_SURVEYS = "$API/SurveyForms/AddSurveyFormList"
        private const val UPLOAD_FILE = "$API/LeadForms/UploadFiles"
        private const val SURVEY = "$API/Client/GetSurveyForms"
        private const val PARTICIPANT = "$API/Participants/GetByBarCode"
        private const val STATISTICS = "$API/statistics"

        private const val CONTACT = "$API/Client/Contact"

        // The custom verifier requires this to equal the host of BASE, otherwise every connection
        // fails the hostname check.
        private const val HOST_NAME = "api.example"
        private const val ANDROID = "android"

        // Assigned only in getInstance and never reset in this file.
        private var INSTANCE: ApiInterface? = null

        /** Renvoie l'instance unique de ApiInterface, créée au premier appel
         * @return ApiInterface */
        fun getInstance(): ApiInterface {
            // Setup runs only while INSTANCE is null. Later calls skip it and return the stored
            // proxy.
            if (INSTANCE == null) {
                // maxRequests applies to calls queued with enqueue: they run one at a time, and
                // later ones wait in the dispatcher queue.
                val dispatcher = Dispatcher().apply {
                    maxRequests = 1 // Limiter à une seule requête concurrente
                }

                // BASIC logs only the request and response lines, so headers such as Authorization
                // and the bodies do not appear in the log.
                val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
                // Both the authenticator and the interceptor read tokens through
                // SharedPrefManager.getInstance(). The authenticator stores refreshed tokens
                // there, and the interceptor reads the access token from it.
                val authenticator = TokenAuthenticator(
                    SharedPrefManager.getInstance()
                )
                val interceptor = HeaderInterceptor(SharedPrefManager.getInstance())

                // Gestionnaires de confiance par défaut du système
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
                    // A null KeyStore makes the factory load the platform's default trusted
                    // certificates.
                    init(null as KeyStore?)
                }
                // The first entry is cast to X509TrustManager below, because OkHttp needs the
                // trust manager that matches the socket factory.
                val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
                val sslContext = SSLContext.getInstance("SSL").apply {
                    init(null, trustManagers, java.security.SecureRandom())
                }
                val sslSocketFactory = sslContext.socketFactory

                // Each 60-second timeout applies separately to connecting, writing and reading.
                // The verifier accepts a host only if it equals HOST_NAME and the certificate also
                // passes OkHttp's standard check. Interceptors run in the order added, so
                // HeaderInterceptor runs before logging.
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .sslSocketFactory(
                        sslSocketFactory,
                        trustManagers[0] as X509TrustManager
                    )
                    .hostnameVerifier { hostname, session ->
                        hostname == HOST_NAME && OkHostnameVerifier.INSTANCE.verify(hostname, session)
                    }
                    .authenticator(authenticator)
                    .addInterceptor(interceptor)
                    .addInterceptor(logging)
                    .dispatcher(dispatcher).build()

                // Static and transient fields are left out both when writing request bodies and
                // when reading responses.
                val gson = GsonBuilder()
                    .excludeFieldsWithModifiers(
                        Modifier.STATIC,
                        Modifier.TRANSIENT
                    )
                    .create()

                // The converter factory uses the Gson configured above, so its exclusion rules
                // apply to every call.
                INSTANCE = Retrofit.Builder()
                    .baseUrl(BASE)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build().create(ApiInterface::class.java)
            }
            // Not null at this point, because the block above assigns it whenever it was null.
            return INSTANCE!!
        }
    }
}
