/*
 * Wraps the Retrofit ApiInterface so screens get plain callbacks instead of raw responses, and
 * writes upload results back into local storage. Almost every call goes through the private
 * execute extension, which enqueues the request and turns network failures and non-2xx responses
 * into Result.error. refreshToken instead uses executeSync, which blocks the calling thread.
 * Session calls read the refresh token from SharedPrefManager, statistics go to AppDatabase, and
 * lead, survey and file results are written to EventDatabase using the ids the server returns.
 */
package com.drareren.startechup.key4lead.repository.network

import android.content.Context
import android.net.Uri
import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.repository.database.AppDatabase
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.Statistic
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import com.drareren.startechup.key4lead.repository.network.response.Error
import com.drareren.startechup.key4lead.repository.network.response.LogoutResponse
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import com.drareren.startechup.key4lead.repository.network.response.Result
import com.drareren.startechup.key4lead.repository.network.response.SurveyFormResponse
import com.drareren.startechup.key4lead.repository.network.response.Token
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class ApiClient private constructor(private var api: ApiInterface) {

    companion object {

        private var instance: ApiClient? = null

        /**
         * The first call builds the client around ApiInterface.getInstance() and caches it, so
         * every later call returns that same object.
         */
        fun getInstance(): ApiClient {
            return instance ?: ApiClient(ApiInterface.getInstance()).also {
                instance = it
            }
        }
    }

    /**
     * Note that api.login takes the license before the username. The callback always gets a Token:
     * an empty one when the body is missing. For example, a 401 makes execute pass false and
     * Result.error(errorBody), so data is null and the callback gets (false, Token()) with the
     * error taken from the wrapper.
     */
    fun login(username: String, license: String, callback: (Boolean, Token) -> Unit) {
        api.login(license, username).execute { isSuccessFull, result ->
            val rawLoginResponse = result?.data
            // Success needs all three: an HTTP success, a non-null body and no error inside that
            // body.
            val error = rawLoginResponse == null || rawLoginResponse.error != null || !isSuccessFull
            val loginResponse = rawLoginResponse ?: Token()
            // An error carried in the body wins over the wrapper's parsed error.
            loginResponse.error = loginResponse.error ?: result?.error?.error

            callback.invoke(!error, loginResponse)
        }
    }

    fun switchAccount(username: String, license: String, callback: (Boolean, Token) -> Unit) {
        // An empty string is sent when no session token is stored.
        val refreshToken = SharedPrefManager.getInstance()?.getSessionToken()?.refreshToken ?: ""
        api.switchAccount(license,refreshToken,username).execute { isSuccessFull, result ->
            val rawLoginResponse = result?.data
            val error = rawLoginResponse == null || rawLoginResponse.error != null || !isSuccessFull
            val loginResponse = rawLoginResponse ?: Token()
            loginResponse.error = loginResponse.error ?: result?.error?.error

            callback.invoke(!error, loginResponse)
        }
    }

    /**
     * The Call is returned so the caller can cancel the logout while it is still running.
     */
    fun logout(callback: (Boolean, String) -> Unit): Call<LogoutResponse> {
        val refreshToken = SharedPrefManager.getInstance()?.getSessionToken()?.refreshToken ?: ""
        val call = api.logout(refreshToken)
        call.execute { isSuccessFull, result ->
            val rawLogoutResponse = result?.data
            val error = rawLogoutResponse?.error ?: result?.error?.error

            var isLoggedOut = false

            // Normally all four conditions must hold. A 404 is the exception: it also counts as
            // logged out, so error code 404 gives (true, "") while code 500 gives (false,
            // message).
            if (isSuccessFull && rawLogoutResponse != null && rawLogoutResponse.loggedOut == true && error == null) {
                isLoggedOut = true
            } else {
                    if (error?.code == 404){
                        isLoggedOut = true
                    }
            }

            // A 404 counts as already logged out, so no message is passed on
            callback.invoke(
                isLoggedOut,
                if (error?.code == 404) "" else error?.errorMessage ?: ""
            )
        }

        return call;
    }

    /**
     * Runs synchronously on the caller's thread, so calling it on the Android main thread would
     * fail. The callback gets the new Token, or null on any failure, since the success flag is
     * ignored.
     */
    fun refreshToken(callback: (Token?) -> Unit) {
        val refreshToken = SharedPrefManager.getInstance()?.getSessionToken()?.refreshToken ?: ""

        api.refreshToken(refreshToken).executeSync { isSuccessFull, result ->
            callback.invoke(result?.data)
        }
    }

    /**
     * On failure the callback gets a blank General holding the error. On success it gets the body,
     * which may be null.
     */
    fun general(callback: (General?) -> Unit) {
        api.general().execute { success, result ->
            if (success) {
                callback.invoke(result?.data)
            } else {
                val dataCantBeRetrieved = General()
                dataCantBeRetrieved.error = result?.error?.error

                callback.invoke(dataCantBeRetrieved)
            }
        }
    }

    /**
     * Stores a Statistic of this type, then sends every stored one; the ids the server returns
     * are deleted, so statistics a failed request leaves behind go out with the next one.
     */
    fun submitStat(type: String? = "") {
        // Returns without sending anything when no database is available.
        val database = AppDatabase.getInstance() ?: return
        // A null type is stored as an empty string.
        database.insertOrUpdate(Statistic(type ?: ""))

        // Unmanaged copies are what the request body serializes.
        val pendingStats = database.getPendingStats().map { it.copy() }
        api.submitStats(pendingStats).execute { isSuccessFull, result ->
            val storedIds = result?.data
            // Nothing is deleted on failure, so the stored rows stay pending for the next call.
            if (isSuccessFull && storedIds != null) {
                database.deleteStats(storedIds)
            }
        }
    }

    fun getParticipantDetails(
        barcode: String,
        eventId: Int,
        callback: (ParticipantResponse) -> Unit
    ) {
        api.getParticipant(barcode, eventId).execute { success, result ->
            if (success && result?.data != null) {
                callback.invoke(result.data)
            } else {
                // On failure, or on a successful response with no body, the callback gets a
                // response with an empty list and the error, so it is never null.
                val errorInfo = ParticipantResponse(emptyList())
                errorInfo.error = result?.error?.error

                callback.invoke(errorInfo)
            }
        }
    }

    fun surveyForms(callback: (SurveyFormResponse?) -> Unit) {
        api.surveyForms().execute { success, result ->
            if (success) {
                callback.invoke(result?.data)
            } else {
                val errorInfo = SurveyFormResponse()
                errorInfo.error = result?.error?.error

                callback.invoke(errorInfo)
            }
        }
    }

    /**
     * The upload is judged by the parsed result, not the HTTP flag. Either way the FileAnswer row
     * is updated, and onFinish runs afterward if it was given.
     */
    fun uploadFile(context: Context, fileAnswer: FileAnswer, onFinish: ((Error?) -> Unit)? = null) {
        val database = EventDatabase.getInstance();

        val file = File(fileAnswer.localPath)
        val fileURI = Uri.fromFile(file)
        // The content resolver supplies the MIME type for the local file Uri. When it returns
        // null, the part falls back to multipart/form-data.
        val mimeType = context.contentResolver.getType(fileURI)
        val fbody = RequestBody.create(MediaType.parse(mimeType ?: "multipart/form-data"), file)
        // This flag tells the endpoint whether the file belongs to a lead form or to another form
        // type.
        val isLead = fileAnswer.formType == FormType.LEAD.value
        val name = RequestBody.create(MediaType.parse("text/plain"), fileAnswer.fileName)
        val body = MultipartBody.Part.createFormData("file", fileAnswer.fileName, fbody)

        api.uploadFile(
            isLead,
            fileAnswer.leadId,
            fileAnswer.questionId,
            fileAnswer.questionFormId,
            name,
            body
        ).execute { _, result ->
            val data = result?.data

            // On success the row stores the server URL as synced. Otherwise it keeps its previous
            // remotePath and is marked unsynced, so it can be uploaded again.
            if (result?.error == null && data != null) {
                database?.setFileAsSynced(fileAnswer.id, data.url, true)
            } else {
                database?.setFileAsSynced(fileAnswer.id, fileAnswer.remotePath, false)
            }

            onFinish?.invoke(result?.error?.error)
        }
    }

    fun submitLead(lead: Lead, onFinish: (Error?) -> Unit) {
        // The flag is reset first, so a failed request or a response without ids saves the lead as
        // not uploaded.
        lead.isUploaded = false
        val database = EventDatabase.getInstance()

        api.submitLead(lead.toPostBody()).execute { _, result ->
            val rawSuccess = result?.data

            if (rawSuccess != null && rawSuccess.leadIds != null) {
                val leadIds = rawSuccess.leadIds
                // The flag becomes true only when the returned ids include this lead's uuid. For
                // example, ids [a, b] with uuid c leave it false.
                val isUploaded = leadIds.isNotEmpty() && leadIds.contains(lead.uuid)

                lead.isUploaded = isUploaded
            }

            // The lead is saved whatever the outcome, so its local copy always reflects the latest
            // attempt.
            database?.insertOrUpdate(lead)

            onFinish.invoke(result?.error?.error)
        }
    }

    /**
     * Only the ids the server echoes back are marked uploaded; leads it leaves out keep their
     * current state. onFinish gets null on success and the error otherwise.
     */
    fun submitLeads(leads: List<Lead>, onFinish: (Error?) -> Unit) {
        val database = EventDatabase.getInstance();

        api.submitLeads(leads.map { it.toPostBody() }).execute { isSuccessFull, result ->
            val rawSuccess = result?.data

            if (isSuccessFull && rawSuccess != null) {
                val leadIds = rawSuccess.leadIds

                if (leadIds.isNotEmpty()) {
                    database?.setLeadsAsUploaded(leadIds)
                }

                onFinish.invoke(null)
            } else {
                onFinish.invoke(result?.error?.error)
            }
        }
    }

    fun submitSurvey(survey: Survey, onFinish: (Error?) -> Unit) {
        val database = EventDatabase.getInstance()

        api.submitSurvey(survey.toPostBody()).execute { _, result ->
            val rawSuccess = result?.data

            // The survey counts as uploaded when some returned form has the same leadId and lists
            // this formId. For example, forms [{leadId L, surveyFormIds [3, 5]}] with formId 5 and
            // leadId L give true.
            if (rawSuccess != null && rawSuccess.forms != null) {
                survey.isUploaded =
                    rawSuccess.forms.count { it.leadId == survey.leadId && it.surveyFormIds.contains(
                        survey.formId
                    ) } > 0
            }

            // The survey is saved and linked to its lead even when the request failed, keeping the
            // flag it had before.
            database?.insertOrUpdate(survey)
            database?.addSurveyToLead(survey.leadId, survey)

            onFinish.invoke(result?.error?.error)
        }
    }

    /**
     * Marks only the survey entries the server reports as created, in a single database call. Like
     * submitLeads, onFinish gets null on success.
     */
    fun submitSurveys(surveys: List<Survey>, onFinish: (Error?) -> Unit) {
        val database = EventDatabase.getInstance();

        api.submitSurveys(surveys.map { it.toPostBody() }).execute { isSuccessFull, result ->
            val rawSuccess = result?.data

            if (isSuccessFull && rawSuccess != null) {
                val surveyCreates = rawSuccess.forms

                if (surveyCreates.isNotEmpty()) {
                    database?.setSurveysAsUploaded(surveyCreates)
                }

                onFinish.invoke(null)
            } else {
                onFinish.invoke(result?.error?.error)
            }
        }
    }

    // execute

    private fun <T> Call<T>.execute(callback: (Boolean, Result<T>?) -> Unit) {
        // The request is enqueued rather than run on the caller's thread. Each outcome reaches the
        // callback exactly once, through either onFailure or onResponse.
        enqueue(
            object : retrofit2.Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Connect and timeout failures get their own messages; every other throwable
                    // becomes a generic "Request failed".
                    val message = when (t) {
                        is ConnectException -> "Failed to connect, please check your internet connection"
                        is SocketTimeoutException -> "Connection timeout, please check your internet connection"
                        else -> "Request failed"
                    }
                    callback(false, Result.error(message))
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val body = response.body()

                    if (!response.isSuccessful || response.code() >= 400) {
                        // The raw error body string is handed to Result.error, which is where
                        // callers' result.error.error comes from, and the success body is dropped.
                        return callback(false, Result.error(response.errorBody()?.string()))
                    }
                    // A successful response with an empty body still reports true, with null data,
                    // which is why callers check data separately.
                    callback(true, Result.success(body))
                }
            })
    }

    /**
     * This blocking version runs Retrofit's own Call.execute on the current thread.
     */
    private fun <T> Call<T>.executeSync(callback: (Boolean, Result<T>?) -> Unit) {
        try {
            val response = this.execute()
            val body = response.body()

            if (!response.isSuccessful || response.code() >= 400) {
                return callback(false, Result.error(response.errorBody()?.string()))
            }
            callback(true, Result.success(body))
        } catch (exc: Exception) {
            // Any exception, including an I/O error, yields (false, null) rather than an error
            // Result, so no message reaches the caller.
            callback(false, null)
        }
    }
}
