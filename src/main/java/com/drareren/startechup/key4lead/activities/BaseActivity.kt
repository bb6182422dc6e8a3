/*
 * Base activity for the app's screens, tying lifecycle callbacks to logout handling, NFC reading,
 * background sync and broadcast subscriptions. onResume registers a forced-logout receiver, starts
 * NFC foreground dispatch when allowed, advances the shared AppActivityState, reports upload
 * status and registers the subclass's broadcastReceiver, and onPause undoes each of these. A fresh
 * launch or a return from background submits a stat and, with a session token, fetches general
 * data, then survey forms, then uploads pending leads, surveys and files. In-flight uploads are
 * tracked in RequestLogs.requests, which drives the UPLOAD_STARTED and UPLOAD_DONE broadcasts. Tag
 * intents arriving through onNewIntent are parsed into maps and handed to the subclass hooks.
 */
package com.drareren.startechup.key4lead.activities

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcF
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.drareren.startechup.key4lead.LeadApp
import com.drareren.startechup.key4lead.components.CreationType
import com.drareren.startechup.key4lead.components.Subscribe
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.AppActivityState
import com.drareren.startechup.key4lead.components.utils.AppState
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.managers.RepoManager
import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import com.drareren.startechup.key4lead.repository.network.ApiInterface
import com.drareren.startechup.key4lead.repository.network.RequestLogs
import com.drareren.startechup.key4lead.repository.network.response.Error
import com.drareren.startechup.key4lead.repository.network.response.SurveyFormResponse

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Action keys that subscribe registers broadcastReceiver for during onResume; set both before
     * onResume, because later changes only take effect on the next resume.
     */
    protected var subscriptions: Array<String> = arrayOf()
    /**
     * While null, subscribe and unsubscribe do nothing, whatever subscriptions holds.
     */
    protected var broadcastReceiver: BroadcastReceiver? = null
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Stays false until a subclass calls enableNFCReading; while false, initiateNFCReading never
     * starts dispatch.
     */
    private var allowNFCFeature: Boolean = false
    /**
     * Assigned in onCreate from LeadApp, so any use before super.onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var repoManager: RepoManager
    /**
     * Built in onCreate but registered only between onResume and onPause, so only the resumed
     * activity reacts to a forced logout.
     */
    private lateinit var onLogoutReceiver: BroadcastReceiver

    /**
     * Delivers the message to whichever BaseActivity is currently resumed; with none resumed, the
     * local broadcast reaches no receiver.
     */
    fun onForceLogout(message: String) {
        val intent = Intent(Subscribe.ON_FORCED_LOGOUT.key)
        intent.putExtra("message", message)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repoManager = (application as LeadApp).repoManager
        onLogoutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val message = intent?.getStringExtra("message") ?: ""
                // The lambda passed here clears the login session, opens the login screen with
                // clear-top and finishes this activity.
                ActivityUtils.showForcedLogout(supportFragmentManager, message, this@BaseActivity) {
                    repoManager.clearLoginSession()
                    ActivityUtils.startLoginClearTop(this@BaseActivity)
                    finish()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Several permissions are mapped by name to granted-or-not, where 0 is PERMISSION_GRANTED;
        // for example [CAMERA, LOCATION] with [0, -1] gives {CAMERA=true, LOCATION=false}, and a
        // name repeated in the request keeps only its last result.
        if (permissions.size > 1) {
            onPermissionResults(requestCode, permissions.mapIndexed { index, s ->
                s to (grantResults[index] == 0)
            }.toMap())
        } else {
            // An interrupted request delivers empty arrays
            onPermissionResult(requestCode, grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }

    /**
     * Default no-op hooks, overridden by subclasses that request permissions, read tags or show
     * upload progress.
     */
    open fun onPermissionResult(requestCode: Int, isGranted: Boolean) {}

    open fun onPermissionResults(requestCode: Int, permissionResult: Map<String, Boolean>) {}

    open fun onNFCTagDetected(info: Map<String, Any>) {}

    /**
     * Called with the raw intent before the parsed-map overload, for every new intent, NFC or not.
     */
    open fun onNFCTagDetected(intent: Intent?) {}

    open fun onUploadStarted() {}

    open fun onUploadDone() {}

    /**
     * The answer comes back through onRequestPermissionsResult and then onPermissionResult with
     * the same requestCode.
     */
    fun requestPermission(requestCode: Int, permission: String) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    fun requestPermissions(requestCode: Int, permissions: Array<String>) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onResume() {
        super.onResume()
        registerLogoutReceiver()
        initiateNFCReading()
        // ON_LAUNCHED is left unchanged here and only replaced by PAUSED at the next onPause;
        // ON_BACKGROUND becomes ON_FOREGROUND; any other state becomes RESUMED.
        if (AppActivityState.getState() == AppState.ON_LAUNCHED) onLaunched()
        else if (AppActivityState.getState() == AppState.ON_BACKGROUND) {
            AppActivityState.setState(AppState.ON_FOREGROUND)
            onForeground()
        } else AppActivityState.setState(AppState.RESUMED)

        // The hooks are called directly here because broadcasts sent while this activity was
        // paused found no registered receiver.
        if (RequestLogs.requests.isNotEmpty()) {
            onUploadStarted()
        } else {
            onUploadDone()
        }
        subscribe()
    }

    override fun onPause() {
        super.onPause()
        unregisterLogoutReceiver()
        stopNFCReading()
        // Set on every pause so that onStop can tell a real trip to the background from a switch
        // between activities.
        AppActivityState.setState(AppState.PAUSED)

        unsubscribe()
    }

    override fun onStop() {
        super.onStop()
        // When going from activity A to B, A.onPause sets PAUSED, B.onResume turns it into
        // RESUMED, and A.onStop then sees RESUMED and does nothing; when leaving the app, no
        // resume intervenes, so the state becomes ON_BACKGROUND and the next onResume counts as a
        // return to the foreground.
        if (AppActivityState.getState() == AppState.PAUSED) {
            AppActivityState.setState(AppState.ON_BACKGROUND)
            onBackground()
        }
    }

    override fun onBackPressed() {
        // Finishes directly instead of calling the superclass handler.
        finish()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Applies the saved app language before resources are resolved; with a null newBase, the
        // null context is passed through unchanged.
        val locale: Locale = SharedPrefManager.getInstance(this).appLanguage
        val configuration: Configuration? = newBase?.resources?.configuration
        configuration?.setLocale(locale)
        val context = if (configuration != null) {
            newBase?.createConfigurationContext(configuration)
        } else newBase
        super.attachBaseContext(context)
    }

    private fun onBackground() {}

    /**
     * The stat is sent on every return to the foreground, while updates need a stored session
     * token.
     */
    private fun onForeground() {
        Log.d("AppDebug", "onForeground")
        repoManager.api.submitStat("app_launch")
        if (repoManager.pref.getSessionToken() != null)
            getUpdates()
    }

    private fun onLaunched() {
        repoManager.api.submitStat("app_launch")
        if (repoManager.pref.getSessionToken() != null)
            getUpdates()
    }

    internal fun startUploading() {
        // Any request still in flight blocks a new round, which keeps the same pending rows from
        // being submitted twice. Each batch, and each file, adds its tag before calling the API,
        // and stopSyncProgress removes it when the callback runs.
        if(RequestLogs.requests.any()) {
            return
        }
        // All pending leads go out in one batch under a single POST_LEADS tag; a null eventDb or
        // an empty list skips the call.
        repoManager.eventDb?.getPendingLeads()?.let{ if(it.any()) {
            RequestLogs.requests.add(RequestLogs.Request.POST_LEADS)
            repoManager
                    .api
                    .submitLeads(it) { bundledError: Error? ->
                        stopSyncProgress(RequestLogs.Request.POST_LEADS)
                        // Only errors whose message contains FORCED_LOGOUT are acted on; the
                        // callback drops every other error.
                        val errMsg = bundledError?.errorMessage
                        if (errMsg != null) {
                            if (errMsg.contains(ApiInterface.FORCED_LOGOUT)) {
                                onForceLogout(errMsg)
                            }
                        }
                    }
        }}

        repoManager.eventDb?.getPendingSurveys()?.let{ if(it.any()) {
            RequestLogs.requests.add(RequestLogs.Request.POST_LEAD_FORMS)
            repoManager
                    .api
                    .submitSurveys(it) { bundledError: Error? ->
                        stopSyncProgress(RequestLogs.Request.POST_LEAD_FORMS)
                        val errMsg = bundledError?.errorMessage
                        if (errMsg != null) {
                            if (errMsg.contains(ApiInterface.FORCED_LOGOUT)) {
                                onForceLogout(errMsg)
                            }
                        }
                    }
        }}

        // Each pending file gets its own upload call and its own POST_FILES tag, and each of those
        // callbacks calls stopSyncProgress.
        repoManager.eventDb?.getPendingFiles()?.let { if(it.any()) {
            it.forEach {
                RequestLogs.requests.add(RequestLogs.Request.POST_FILES)
                repoManager
                    .api
                    .uploadFile(this, it) { bundledError: Error? ->
                        stopSyncProgress(RequestLogs.Request.POST_FILES)
                        val errMsg = bundledError?.errorMessage
                        if (errMsg != null) {
                            if (errMsg.contains(ApiInterface.FORCED_LOGOUT)) {
                                onForceLogout(errMsg)
                            }
                        }
                    }
            }
        }}

        // The start broadcast goes out only when at least one batch or file was queued in this
        // round.
        if(RequestLogs.requests.any())
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent(Subscribe.UPLOAD_STARTED.key))
    }

    /**
     * UPLOAD_DONE fires only once the last tag is removed; with leads and surveys both in flight,
     * finishing leads leaves POST_LEAD_FORMS and sends nothing, and finishing surveys then empties
     * the log and broadcasts.
     */
    private fun stopSyncProgress(request: RequestLogs.Request) {
        RequestLogs.requests.remove(request)
        if(RequestLogs.requests.isEmpty()) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent(Subscribe.UPLOAD_DONE.key))
        }
    }

    /**
     * Runs the chain general data, then survey forms inside that callback, then startUploading
     * after the forms are saved, so uploads start only after the latest forms are stored.
     */
    private fun getUpdates() {
        Log.d("AppDebug", "Getting updates")
        repoManager
            .getGeneralData { generalResponse: General? ->
                val errMsg =
                    generalResponse?.error?.errorMessage
                if (errMsg != null) {
                    if (errMsg.contains(ApiInterface.FORCED_LOGOUT)) {
                        onForceLogout(generalResponse?.error?.errorMessage ?: "")
                        // Returning here skips the survey fetch and the upload, while any other
                        // error or a null response still continues to the survey request.
                        return@getGeneralData
                    }
                }
                // A non-null event is saved in three places: the whole response in eventDb, the
                // event as the login event in appDb and as the session event in preferences.
                generalResponse?.event?.let {
                    //Save the general response in DB.
                    repoManager
                            .eventDb
                            ?.insertOrUpdate(generalResponse)
                    repoManager
                        .appDb
                        .setLoginEvent(it)
                    //Update the Event on shared Prefs
                    repoManager
                            .pref
                            .setSessionEvent(it)
                }
            repoManager
                    .getSurveyForms { surveyResponse: SurveyFormResponse? ->
                        val surveyErrMsg =
                                surveyResponse?.error?.errorMessage
                        if (surveyErrMsg != null) {
                            if (surveyErrMsg.contains(ApiInterface.FORCED_LOGOUT)) {
                                onForceLogout(surveyResponse?.error?.errorMessage ?: "")
                                return@getSurveyForms
                            }
                        }
                        // A null response or null list saves nothing, but startUploading still
                        // runs.
                        surveyResponse?.surveyForms?.forEach {
                            repoManager
                                    .eventDb
                                    ?.insertOrUpdate(it)
                        }
                        //Upload any pending data
                        startUploading()
                    }
            }
    }

    private fun subscribe() {
        // One receiver is registered for each action key, and unsubscribe removes it from all of
        // them in one call.
        broadcastReceiver?.let { receiver ->
            subscriptions.forEach {
                LocalBroadcastManager.getInstance(this)
                    .registerReceiver(receiver, IntentFilter(it))
            }
        }
    }

    private fun unsubscribe() {
        broadcastReceiver?.let {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(it)
        }
    }

    private fun registerLogoutReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(onLogoutReceiver, IntentFilter(Subscribe.ON_FORCED_LOGOUT.key))
    }

    private fun unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(onLogoutReceiver)
    }

    /**
     * True only between a successful startNFCReading and the next stopNFCReading, so it reads
     * false while paused.
     */
    protected fun isNFCAdapterAvailable() = nfcAdapter != null

    protected fun enableNFCReading() {
        allowNFCFeature = true
    }

    private fun initiateNFCReading() {
        if (allowNFCFeature) {
            // Kotlin binds the elvis before the comparison, so this means (count ?: 0) > 0; modes
            // [QR, NFC] give a count of 1 and enable reading, and a null eventDb or general gives
            // 0 and stops it.
            val enabled = repoManager.eventDb?.general?.creationMode?.modes?.filter {
                it.type == CreationType.NFC.value } ?.size ?: 0 > 0
            if (enabled) startNFCReading() else stopNFCReading()
        }
    }

    private fun startNFCReading() {

        // Fetched lazily; a device without NFC yields null and reading is silently skipped, while
        // NFC turned off in settings keeps the adapter but enables no dispatch.
        if(nfcAdapter == null) nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        if (nfcAdapter == null) return
        if(nfcAdapter?.isEnabled == true) {
            // Targets this same activity class with SINGLE_TOP, so discovered tags reach
            // onNewIntent of the running instance instead of starting a new one.
            val pi = PendingIntent.getActivity(this, 0,
                        Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        0)
            val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)

// Filter for all MIME based dispatches
            try {
                ndef.addCategory(Intent.CATEGORY_DEFAULT)
                // The wildcard data type makes the filter match NDEF messages of any MIME type.
                ndef.addDataType("*/*")
            } catch (e: IntentFilter.MalformedMimeTypeException) {
                throw RuntimeException("fail", e)
            }
            val filters = arrayOf(ndef)

// Setup a tech list for NfcF and MifareClassic tags
            val techLists = arrayOf( //@formatter:off
                    arrayOf(NfcF::class.java.name),
                    arrayOf(MifareClassic::class.java.name)
                    ) //@formatter:on

            // Besides the NDEF filter, tags exposing NfcF or MifareClassic are dispatched here
            // through the tech lists.
            nfcAdapter?.enableForegroundDispatch(this, pi, filters, techLists)
        }
    }

    private fun stopNFCReading() {
        nfcAdapter?.disableForegroundDispatch(this)
        // Dropped so that the next startNFCReading fetches the adapter again.
        nfcAdapter = null
    }

    override fun onNewIntent(intent: Intent?) {
        //Check for NDEF

        onNFCTagDetected(intent)
        var res = mutableMapOf<String, Any>()
        // Intents with any other action, tech-discovered ones included, reach onNFCTagDetected as
        // an empty map.
        when(intent?.action) {
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                intent?.takeIf {
                    it.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                }?.also { nfcIntent ->
                    val rawMsgs = nfcIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    rawMsgs?.let {
                        // Record keys restart at Record 0 for each message, so a later message's
                        // records replace an earlier message's records that have the same index.
                        val messages = it.map {
                            it as NdefMessage
                        }
                        val records: MutableMap<String, Any> =
                            mutableMapOf()
                        messages.forEach {
                            it.records.forEachIndexed { index, ndefRecord: NdefRecord ->
                                records["Record $index"] = parseRecord(ndefRecord)
                            }
                        }
                        res["records"] = records
                        val tag = nfcIntent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                        // Each ID byte is written as a signed decimal, so bytes 0x04 and 0xA1
                        // become "4:-95".
                        res["id"] = tag.id.joinToString(":")
                        res["techs"] = tag.techList.toList()
                    }
                }
            }
            NfcAdapter.ACTION_TAG_DISCOVERED -> {
                intent?.also { nfcIntent ->
                    val rawMsgs = nfcIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    // With NDEF messages present, only records are reported; the tag ID and tech
                    // list are read only when the intent carries no messages.
                    rawMsgs?.also {
                        val records: MutableMap<String, Any> =
                            mutableMapOf()
                        it.forEach {
                            it as NdefMessage
                            it.records.forEachIndexed { index, ndefRecord: NdefRecord ->
                                records["Record $index"] = parseRecord(ndefRecord)
                            }
                            res["records"] = records
                        }
                    } ?: run {
                        val tag = nfcIntent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                        res["id"] = tag.id.joinToString(":")
                        res["techs"] = tag.techList.toList()
                    }
                }
            }
        }

        onNFCTagDetected(res)
    }

    /**
     * A null record yields an empty map; the payload and ID bytes are decoded as UTF-8 by Kotlin's
     * String constructor, mimeType and type both hold the record's MIME type, and tnf stays an
     * Int.
     */
    private fun parseRecord(record: NdefRecord?): Map<String, Any> {
        val res: MutableMap<String, Any> = mutableMapOf()
            record?.also {  //URI, MIME_TYPE
                val details: String = record.toMimeType() ?: ""

                res["payload"] = record.payload?.let { String(it) } ?: ""
                res["uri"] = record.toUri()?.toString() ?: ""
                res["mimeType"] = record.toMimeType() ?: ""
                res["type"] = details
                res["id"] = String(record.id)
                res["tnf"] = record.tnf
            }

        return res
    }

}
