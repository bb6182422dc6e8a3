// Stand-in for the app's REST server (https://api.example/api): the endpoints ApiInterface calls, served by MockWebServer over TLS.
package com.drareren.startechup.key4lead.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.URLEncoder
import java.time.Instant
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Serves the licences, events, forms and participants of a data file (stubs/run/server-data.json),
 * and keeps what the app sends: sessions, leads, surveys, files, statistics, and every call.
 * Listens on 127.0.0.1:443; the run points api.example there (jdk.net.hosts.file) and trusts the
 * certificate made at start (javax.net.ssl.trustStore).
 */
class ApiServer private constructor(private val dataFile: File) {

    class Session(val licenceKey: String, val username: String, val refreshToken: String, val companyId: Int) {
        var accessToken: String = newToken()
            internal set
        var accessExpiry: Instant = Instant.now()
            internal set
        /** Who ended this session from the server's side (a later login of its licence). */
        var endedBy: String? = null
            internal set
        var loggedOut: Boolean = false
            internal set
    }

    class StoredLead(val licenceKey: String, val leadId: String, val body: JsonObject)

    class StoredSurvey(val licenceKey: String, val leadId: String, val formId: Int, val body: JsonObject)

    class StoredFile(
        val id: Int,
        val licenceKey: String,
        val isLead: Boolean,
        val leadId: String,
        val questionId: Int,
        val formId: Int,
        val fileName: String,
        val contentType: String,
        val bytes: ByteArray,
        val url: String
    )

    /** licenceKey is empty for a statistic sent without a session. */
    class StoredStatistic(val licenceKey: String, val id: Long, val body: JsonObject)

    class Call(val method: String, val path: String, val status: Int)

    private class Reply(val status: Int, val body: ByteArray, val contentType: String = JSON)

    private val gson = Gson()
    private val server = MockWebServer()
    private var owner: Thread? = null

    private var accessTokenSeconds = 3600L
    private val licences = linkedMapOf<String, JsonObject>()
    private val events = linkedMapOf<Int, JsonObject>()
    private val closedBy = mutableMapOf<String, String>()
    private val sessions = mutableListOf<Session>()
    private val leads = mutableListOf<StoredLead>()
    private val surveys = mutableListOf<StoredSurvey>()
    private val files = mutableListOf<StoredFile>()
    private val statistics = mutableListOf<StoredStatistic>()
    private val calls = mutableListOf<Call>()

    init {
        load()
    }

    // Test API

    val url: String get() = "https://$HOST/"

    @Synchronized fun licenceKeys(): List<String> = licences.keys.toList()
    @Synchronized fun sessions(): List<Session> = sessions.toList()
    @Synchronized fun leads(): List<StoredLead> = leads.toList()
    @Synchronized fun surveys(): List<StoredSurvey> = surveys.toList()
    @Synchronized fun files(): List<StoredFile> = files.toList()
    @Synchronized fun statistics(): List<StoredStatistic> = statistics.toList()
    @Synchronized fun calls(): List<Call> = calls.toList()

    /** Ends the licence's sessions from the server's side: their calls, and those of later logins, answer "Forced Log out by <by>". */
    @Synchronized
    fun closeLicence(licenceKey: String, by: String) {
        closedBy[licenceKey] = by
    }

    /** Makes every access token stale, so the next call gets 401 and the app refreshes. */
    @Synchronized
    fun expireAccessTokens() {
        sessions.forEach { it.accessExpiry = Instant.now().minusSeconds(1) }
    }

    /** Forgets sessions and everything received, and reads the data file again. */
    @Synchronized
    fun reset() {
        sessions.clear()
        leads.clear()
        surveys.clear()
        files.clear()
        statistics.clear()
        calls.clear()
        load()
    }

    fun stop() {
        synchronized(ApiServer) {
            owner?.interrupt()
            owner?.join(5000)
            owner = null
            if (running === this) running = null
        }
    }

    // Data

    @Synchronized
    private fun load() {
        val data = dataFile.reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
        accessTokenSeconds = data.get("accessTokenSeconds")?.asLong ?: 3600L
        licences.clear()
        events.clear()
        closedBy.clear()
        data.getAsJsonArray("events").forEach { events[it.asJsonObject.get("id").asInt] = it.asJsonObject }
        data.getAsJsonArray("licences").forEach {
            val licence = it.asJsonObject
            val key = licence.get("key").asString
            licences[key] = licence
            licence.string("closedBy")?.let { by -> closedBy[key] = by }
        }
    }

    private fun listen() {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val sslSocketFactory = ServerIdentity.serverCertificates(HOST).sslSocketFactory()
        // Sets the TLS classes up now: under Robolectric, a security provider added later (Conscrypt)
        // would otherwise be asked for curves it does not know.
        sslSocketFactory.createSocket().close()
        server.useHttps(sslSocketFactory, false)
        server.setProtocolNegotiationEnabled(false)
        server.setProtocols(listOf(Protocol.HTTP_1_1))
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val reply = try {
                    synchronized(this@ApiServer) { route(request) }
                } catch (e: Exception) {
                    error(500, "Server error: ${e.message}")
                }
                synchronized(this@ApiServer) {
                    calls.add(Call(request.method ?: "", request.path ?: "", reply.status))
                }
                return MockResponse()
                    .setResponseCode(reply.status)
                    .setHeader("Content-Type", reply.contentType)
                    .setBody(okio.Buffer().write(reply.body))
            }
        })
        server.start(InetAddress.getByName("127.0.0.1"), PORT)
        // The port is released by interrupting this thread, which a copy of this class in another
        // class loader can find by name.
        owner = Thread({
            try {
                Thread.sleep(Long.MAX_VALUE)
            } catch (e: InterruptedException) {
                server.shutdown()
            }
        }, OWNER_THREAD).apply {
            isDaemon = true
            start()
        }
    }

    // Routes

    private fun route(request: RecordedRequest): Reply {
        val url = request.requestUrl
        val path = url.encodedPath()
        if (request.method == "GET" && path.startsWith("/files/")) {
            return file(path)
        }
        return when ("${request.method} $path") {
            "POST /api/Token/ClientToken" -> login(request.getHeader("key"), url.queryParameter("username"))
            "POST /api/Token/SwitchAccount" -> switchAccount(request)
            "POST /api/Token/Refresh" -> refresh(request.getHeader("token"))
            "POST /api/Token/Logout" -> logout(request.getHeader("token"))
            "GET /api/Client/General" -> authenticated(request) { general(it) }
            "GET /api/Client/GetSurveyForms" -> authenticated(request) { surveyForms(it) }
            "GET /api/Participants/GetByBarCode" -> authenticated(request) {
                participant(it, url.queryParameter("barcode"), url.queryParameter("eventId")?.toIntOrNull())
            }
            "POST /api/LeadForms/AddLeadForm" -> authenticated(request) { addLeads(it, listOf(body(request))) }
            "POST /api/LeadForms/AddLeadFormList" -> authenticated(request) { addLeads(it, body(request).asJsonArray.toList()) }
            "POST /api/SurveyForms/AddSurveyForm" -> authenticated(request) { addSurveys(it, listOf(body(request))) }
            "POST /api/SurveyForms/AddSurveyFormList" -> authenticated(request) { addSurveys(it, body(request).asJsonArray.toList()) }
            "POST /api/LeadForms/UploadFiles" -> authenticated(request) { upload(it, request) }
            // The app sends statistics from its launch on, before any login: a call without a bearer
            // token is taken without a licence.
            "POST /api/statistics" -> if (request.getHeader("Authorization") == null) {
                addStatistics(null, body(request).asJsonArray.toList())
            } else {
                authenticated(request) { addStatistics(it, body(request).asJsonArray.toList()) }
            }
            else -> error(404, "Not found: ${request.method} $path")
        }
    }

    private fun login(key: String?, username: String?): Reply {
        val licence = key?.let { licences[it] } ?: return error(400, "Invalid license key")
        if (username.isNullOrBlank()) return error(400, "A username is required")
        // A new login of a licence ends its other sessions; their calls then name who logged in.
        sessions.filter { it.licenceKey == key && !it.loggedOut && it.endedBy == null }
            .forEach { it.endedBy = username }
        val session = Session(key, username, newToken(), licence.get("companyId")?.asInt ?: -1)
        session.accessExpiry = Instant.now().plusSeconds(accessTokenSeconds)
        sessions.add(session)
        return ok(token(session))
    }

    private fun switchAccount(request: RecordedRequest): Reply {
        val key = request.getHeader("key")
        if (key == null || !licences.containsKey(key)) return error(400, "Invalid license key")
        // The session the app switches from ends; an unknown or empty token ends none.
        sessions.firstOrNull { it.refreshToken == request.getHeader("token") }?.loggedOut = true
        return login(key, request.requestUrl.queryParameter("username"))
    }

    private fun refresh(refreshToken: String?): Reply {
        val session = sessions.firstOrNull { it.refreshToken == refreshToken && !it.loggedOut }
            ?: return error(404, "Session not found")
        forcedLogout(session)?.let { return error(403, it) }
        session.accessToken = newToken()
        session.accessExpiry = Instant.now().plusSeconds(accessTokenSeconds)
        return ok(token(session))
    }

    private fun logout(refreshToken: String?): Reply {
        val session = sessions.firstOrNull { it.refreshToken == refreshToken && !it.loggedOut }
            ?: return error(404, "Session not found")
        session.loggedOut = true
        return ok(JsonObject().apply { addProperty("loggedOut", true) })
    }

    /**
     * A missing, unknown or expired bearer token answers 401; a session ended from this side
     * answers 403 with "Forced Log out by <who>".
     */
    private fun authenticated(request: RecordedRequest, handler: (Session) -> Reply): Reply {
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        val session = sessions.firstOrNull { it.accessToken == bearer && !it.loggedOut }
            ?: return error(401, "Unauthorized")
        forcedLogout(session)?.let { return error(403, it) }
        if (Instant.now().isAfter(session.accessExpiry)) return error(401, "Access token expired")
        return handler(session)
    }

    private fun forcedLogout(session: Session): String? {
        val by = closedBy[session.licenceKey] ?: session.endedBy ?: return null
        return "Forced Log out by $by"
    }

    private fun general(session: Session): Reply {
        val licence = licences.getValue(session.licenceKey)
        val event = eventOf(licence)
        val general = JsonObject()
        general.add("event", event?.let {
            JsonObject().apply {
                listOf("id", "name", "place", "start", "end", "iconUrl", "bannerUrl", "scanMode", "dateModified")
                    .forEach { field -> it.get(field)?.let { value -> add(field, value) } }
                addProperty("licenseKey", session.licenceKey)
                addProperty("username", session.username)
            }
        })
        general.add("leadForm", licence.get("leadForm"))
        general.add("attendeesLanguages", event?.get("attendeesLanguages"))
        general.add("dashBoard", licence.get("dashBoard"))
        general.add("exhibitor", licence.getAsJsonObject("exhibitor")?.deepCopy()?.apply {
            addProperty("companyId", session.companyId)
        })
        general.add("creationMode", licence.get("creationMode"))
        general.add("email", licence.get("email"))
        return ok(general)
    }

    private fun surveyForms(session: Session): Reply {
        val forms = licences.getValue(session.licenceKey).get("surveyForms") ?: JsonArray()
        return ok(JsonObject().apply { add("surveyForms", forms) })
    }

    /**
     * The participant of the licence's event with that barcode, as the answers of the licence's
     * lead form questions of the same field codes; an empty result when there is none.
     */
    private fun participant(session: Session, barcode: String?, eventId: Int?): Reply {
        val licence = licences.getValue(session.licenceKey)
        val event = eventOf(licence)
        val result = JsonArray()
        val participant = event?.takeIf { it.get("id").asInt == eventId }
            ?.getAsJsonObject("participants")?.getAsJsonObject(barcode ?: "")
        if (participant != null) {
            val fields = licence.getAsJsonObject("leadForm")?.getAsJsonArray("fields")?.map { it.asJsonObject }.orEmpty()
            val values = participant.entrySet().map { it.key to it.value } + ("barcode" to gson.toJsonTree(barcode))
            values.forEach { (fieldCode, value) ->
                val question = fields.firstOrNull { it.string("fieldCode") == fieldCode }
                result.add(JsonObject().apply {
                    addProperty("questionId", question?.get("questionId")?.asInt ?: -1)
                    addProperty("answerType", if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) "number" else "string")
                    add("answerValue", value)
                    addProperty("fieldCode", fieldCode)
                    addProperty("others", "")
                })
            }
        }
        return ok(JsonObject().apply { add("result", result) })
    }

    private fun addLeads(session: Session, bodies: List<JsonElement>): Reply {
        val ids = JsonArray()
        bodies.forEach {
            val body = it.asJsonObject
            val leadId = body.string("leadId") ?: return error(400, "A lead needs a leadId")
            leads.removeAll { lead -> lead.licenceKey == session.licenceKey && lead.leadId == leadId }
            leads.add(StoredLead(session.licenceKey, leadId, body))
            ids.add(leadId)
        }
        return ok(JsonObject().apply { add("leadIds", ids) })
    }

    private fun addSurveys(session: Session, bodies: List<JsonElement>): Reply {
        val stored = linkedMapOf<String, MutableList<Int>>()
        bodies.forEach {
            val body = it.asJsonObject
            val leadId = body.string("leadId") ?: return error(400, "A survey needs a leadId")
            val formId = body.get("formId")?.asInt ?: return error(400, "A survey needs a formId")
            surveys.removeAll { s -> s.licenceKey == session.licenceKey && s.leadId == leadId && s.formId == formId }
            surveys.add(StoredSurvey(session.licenceKey, leadId, formId, body))
            stored.getOrPut(leadId) { mutableListOf() }.add(formId)
        }
        val forms = JsonArray()
        stored.forEach { (leadId, formIds) ->
            forms.add(JsonObject().apply {
                addProperty("leadId", leadId)
                add("surveyFormIds", gson.toJsonTree(formIds))
            })
        }
        return ok(JsonObject().apply { add("forms", forms) })
    }

    private fun upload(session: Session, request: RecordedRequest): Reply {
        val url = request.requestUrl
        val parts = Multipart.parse(request.getHeader("Content-Type"), request.body.readByteArray())
        val file = parts.firstOrNull { it.fileName != null } ?: return error(400, "No file in the request")
        val fileName = file.fileName.takeUnless { it.isNullOrEmpty() }
            ?: parts.firstOrNull { it.fileName == null }?.body?.toString(Charsets.UTF_8) ?: "file"
        val id = files.size + 1
        val host = request.getHeader("Host") ?: HOST
        val fileUrl = "https://$host/files/$id/${URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")}"
        files.add(
            StoredFile(
                id,
                session.licenceKey,
                url.queryParameter("isLead") == "true",
                url.queryParameter("leadId") ?: "",
                url.queryParameter("questionId")?.toIntOrNull() ?: -1,
                url.queryParameter("formId")?.toIntOrNull() ?: -1,
                fileName,
                file.contentType ?: "application/octet-stream",
                file.body,
                fileUrl
            )
        )
        return ok(JsonObject().apply {
            addProperty("fileName", fileName)
            addProperty("url", fileUrl)
        })
    }

    private fun file(path: String): Reply {
        val id = path.removePrefix("/files/").substringBefore('/').toIntOrNull()
        val stored = files.firstOrNull { it.id == id } ?: return error(404, "No such file")
        return Reply(200, stored.bytes, stored.contentType)
    }

    private fun addStatistics(session: Session?, bodies: List<JsonElement>): Reply {
        val licenceKey = session?.licenceKey ?: ""
        val ids = JsonArray()
        bodies.forEach {
            val body = it.asJsonObject
            val id = body.get("id")?.asLong ?: return error(400, "A statistic needs an id")
            statistics.removeAll { s -> s.licenceKey == licenceKey && s.id == id }
            statistics.add(StoredStatistic(licenceKey, id, body))
            ids.add(id)
        }
        return ok(ids)
    }

    // Helpers

    private fun eventOf(licence: JsonObject): JsonObject? = events[licence.get("eventId")?.asInt]

    private fun token(session: Session) = JsonObject().apply {
        addProperty("accessToken", session.accessToken)
        addProperty("refreshToken", session.refreshToken)
        addProperty("tokenExpiration", session.accessExpiry.toString())
        addProperty("companyId", session.companyId)
    }

    private fun body(request: RecordedRequest): JsonElement =
        JsonParser().parse(request.body.readUtf8())

    private fun ok(json: JsonElement) = Reply(200, gson.toJson(json).toByteArray(Charsets.UTF_8))

    /** The error body BaseResponse reads: {"error": {"code": …, "errorMessage": …}}. */
    private fun error(status: Int, message: String): Reply {
        val error = JsonObject().apply {
            addProperty("code", status)
            addProperty("errorMessage", message)
        }
        return Reply(status, gson.toJson(JsonObject().apply { add("error", error) }).toByteArray(Charsets.UTF_8))
    }

    private fun JsonObject.string(name: String): String? =
        get(name)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        const val HOST = "api.example"
        const val PORT = 443
        private const val JSON = "application/json; charset=utf-8"
        private const val OWNER_THREAD = "key4lead.stubs.server.ApiServer:443"

        private var running: ApiServer? = null

        private fun newToken() = UUID.randomUUID().toString().replace("-", "")

        /**
         * Starts the stand-in (once; later calls answer the running one) with the data file named by
         * -Dstubs.server.data, else stubs/run/server-data.json under the working directory.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            dataFile: File = File(System.getProperty("stubs.server.data", "stubs/run/server-data.json"))
        ): ApiServer = synchronized(this) {
            running?.let { return it }
            // A copy of this class in another class loader may still hold the port.
            Thread.getAllStackTraces().keys.filter { it.name == OWNER_THREAD }.forEach {
                it.interrupt()
                it.join(5000)
            }
            ApiServer(dataFile).also {
                it.listen()
                running = it
            }
        }
    }
}
