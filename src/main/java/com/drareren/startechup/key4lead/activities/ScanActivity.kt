/*
 * Reads visitor badges from the camera (QR codes and barcodes) or from NFC and turns each into
 * participant data, then either opens a lead form or submits a lead, depending on the event's scan
 * mode. onCreate takes the event's creation modes and limits the scanner to the formats those
 * modes name. handleResult matches each scanned format back to a mode: encoded QR badges are
 * decoded on the device with the mode's key, and other codes are looked up on the server by
 * barcode. Every path ends in processLead. The camera is stopped for each scan and restarted by
 * resumeScan, either after an error dialog closes or after a non-classic submit.
 */
package com.drareren.startechup.key4lead.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.Button
import android.widget.FrameLayout
import com.google.gson.GsonBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.drareren.startechup.key4lead.LeadApp
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.CreationType
import com.drareren.startechup.key4lead.components.FieldCode
import com.drareren.startechup.key4lead.components.ScanModeCode
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.BadgeReader
import com.drareren.startechup.key4lead.fragments.DuplicateWarningDialogFragment
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.ProgressDialogFragment
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.entities.CreateMode
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.network.ApiInterface
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.util.Date

class ScanActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    /**
     * Event data taken once in onCreate. When it is null, creationModes is empty, so no scanned
     * code finds a mode.
     */
    private var eventDb: EventDatabase? = null
    private lateinit var scannerView: ZXingScannerView
    /**
     * A list snapshot of the event's modes. getCreateMode searches it in order, so the first
     * matching mode wins.
     */
    private lateinit var creationModes: List<CreateMode>
    /**
     * Created on first use and then reused, so later show and hide calls act on the same fragment.
     */
    private var progressDialog: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        eventDb = repoManager.eventDb
        creationModes = (eventDb?.general?.creationMode?.modes)?.toList() ?: emptyList()

        scannerView = ZXingScannerView(this)
        scannerView.setAutoFocus(true)
        scannerView.setSquareViewFinder(true)
        scannerView.setLaserEnabled(false)
        scannerView.setBorderColor(ContextCompat.getColor(this, R.color.colorRed))
        scannerView.setMaskColor(ContextCompat.getColor(this, android.R.color.transparent))
        scannerView.setBorderAlpha(0f)

        // getScanningFormats reads scannerView.formats, so the scanner view must already exist
        // when it is called.
        val formats = getScanningFormats()
        scannerView.setFormats(formats)
        val preview = findViewById<FrameLayout>(R.id.scanPreview)
        preview.addView(scannerView)

        val cancelButton = findViewById<Button>(R.id.buttonCancel)
        cancelButton.setOnClickListener {
            finish()
        }
        // Badges can also arrive by NFC through the onNFCTagDetected(Intent) override, which
        // passes them to processNFCBadge.
        enableNFCReading()
    }

    /**
     * This overload only logs the tag's contents as pretty-printed JSON; it creates no lead.
     */
    override fun onNFCTagDetected(data: Map<String, Any>) {
        Log.d("ScanTag", "Tag id: "+ GsonBuilder().setPrettyPrinting().create().toJson(data))
    }

    override fun onNFCTagDetected(data: Intent?) {
        data?.let {
            processNFCBadge(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The handler is registered again on every resume, before the camera starts.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    /**
     * The camera is stopped first, so a code held in view is not handled again while it is
     * processed. It stays off until resumeScan runs or the activity resumes. A null result and a
     * format with no matching mode show the same unsupported-code error.
     */
    override fun handleResult(rawResult: Result?) {
        scannerView.stopCamera()
        showProgressDialog(true)
        if (rawResult == null) {
            showProgressDialog(false)
            showError(getString(R.string.error_title_no_scan_result), getString(R.string.unsupported_code_type))
            return
        }
        val format = rawResult.barcodeFormat
        val createMode = getCreateMode(format)
        if (createMode == null) {
            showProgressDialog(false)
            showError(getString(R.string.error_title_no_scan_result), getString(R.string.unsupported_code_type))
            return
        }
        startProcessing(rawResult, createMode)
    }

    /**
     * Worked example: a BARCODE mode with protocols "Code39" gives key "code39", which enables
     * CODE_39. A QR_CODE mode always adds QR_CODE. A protocols value with no matching key adds
     * nothing, and modes of the same kind add duplicate entries.
     */
    private fun getScanningFormats(): List<BarcodeFormat> {
        // Goes through the application's repository rather than the eventDb field.
        val eventDb = (application as LeadApp).repoManager.eventDb
        if (eventDb == null) {
            return emptyList()
        }
        val formats = ArrayList<BarcodeFormat>()
        val supportedFormats = 	scannerView.formats
        // Keys are scanner format names with underscores removed and lower-cased, e.g. CODE_39
        // becomes "code39", so a mode's protocols value must be written that way, in any case, to
        // match; a protocols value mentioning 128 in any form enables CODE_128.
        val formatsMap = supportedFormats.map {
            (it.name.replace("_", "").toLowerCase() to it)
        }.toMap()

        eventDb.general?.creationMode?.modes?.filter {
            (it.type == CreationType.QR_CODE.value) || (it.type == CreationType.BARCODE.value)
        }?.forEach {
            if (it.type == CreationType.QR_CODE.value) {
                formats.add(BarcodeFormat.QR_CODE)
            } else if (it.type == CreationType.BARCODE.value) {
                // This is tested before the map lookup, so a mode with a 128 protocols value maps
                // to CODE_128 without going through the map.
                if (it.protocols?.contains("128") == true) {
                    formats.add(BarcodeFormat.CODE_128)
                } else {
                    val key = it.protocols?.toLowerCase()
                    formatsMap[key]?.let {
                        formats.add(it)
                    }
                }
            }
        }
        return formats
    }

    private fun startProcessing(rawResult: Result, createMode: CreateMode) {
        val barcodeData = rawResult.text
        // An encoded QR mode's badges carry the participant, read with the mode's key; other codes
        // are looked up by barcode.
        if (createMode.type == CreationType.QR_CODE.value && createMode.encoded) {
            processQRBadge(barcodeData, createMode.key ?: "")
        } else {
            processBarcodeBadge(barcodeData)
        }
    }

    /**
     * The duplicate check runs only in classic scan mode, and only when the barcode is already
     * stored. "Create new" goes on to the server lookup. "Open duplicates" opens the form of a
     * single matching lead, or the list for that barcode when there are several, and then
     * finishes. If the lead query returns null, nothing happens.
     */
    private fun processBarcodeBadge(barcodeData: String) {
        val scanMode = repoManager.eventDb?.eventSettings?.scanMode
        if (scanMode == ScanModeCode.CLASSIC.value && repoManager.eventDb?.isBarcodeExist(barcodeData) == true) {
            showProgressDialog(false)
            val duplicateDialog = DuplicateWarningDialogFragment.getInstance()
            duplicateDialog.setOnCreateNewListener {
                showProgressDialog(true)
                createNewLead(barcodeData)
            }
            duplicateDialog.setOnOpenDuplicatesListener {
                val leads = eventDb?.getLeadsByBarcode(barcodeData)
                leads?.let {
                    if (it.size == 1) {
                        val lead = it.first()
                        ActivityUtils.startLeadForm(this, lead.info?.id)
                    } else {
                        ActivityUtils.startLeadsForBarcode(this, barcodeData)
                    }
                    finish()
                }
            }
            duplicateDialog.show(supportFragmentManager)
        } else {
            createNewLead(barcodeData)
        }
    }

    /**
     * Decoding is done entirely on the device with the mode's key; no server call is made.
     */
    private fun processQRBadge(qrData: String, qrPassword: String) {
        val participant = BadgeReader.readQR(qrData, qrPassword)
        processLead(participant = participant.toParticipantResponse())
    }

    /**
     * An unreadable badge shows an error, and closing that error resumes camera scanning.
     */
    private fun processNFCBadge(intent: Intent) {
        val badge = BadgeReader.readNFC(intent)
        if (badge != null) {
            processLead(participant = badge.toParticipantResponse())
        } else {
            showError(getString(R.string.error), "Invalid badge")
        }
    }

    /**
     * The event id falls back to -1 when no event is loaded. The callback has three outcomes. A
     * forced-logout message hands off to onForceLogout. A null or empty result builds a
     * participant whose only answer is the barcode. Any other result is used as returned.
     */
    private fun createNewLead(barcode: String) {
        val general = repoManager.eventDb?.general
        val eventId = general?.event?.id ?: -1
        repoManager.api.getParticipantDetails(barcode, eventId) {
            if (it?.error?.errorMessage?.contains(ApiInterface.FORCED_LOGOUT) == true) {
                onForceLogout(it.error?.errorMessage ?: "")
            } else if (it?.result == null || it.result.isEmpty()) {
                showProgressDialog(false)
                val barcodeQuestion = general?.leadForm?.fields?.firstOrNull { field ->
                    field.fieldCode == FieldCode.BARCODE.value
                }
                // The answer is tied to the lead form's barcode field. If the form has no such
                // field, the question id is -1.
                val participantResponse = ParticipantResponse(listOf(LeadAnswer(barcodeQuestion?.questionId ?: -1, ValueType.STRING.value, barcode, FieldCode.BARCODE.value, "")))
                processLead(participant = participantResponse)
            } else {
                processLead(participant = it)
            }
        }
    }

    /**
     * Mirrors the mapping in getScanningFormats, so each enabled format finds its mode. Worked
     * examples: CODE_128 becomes "CODE128", which contains 128, so the first mode whose protocols
     * contains 128 is chosen. EAN_13 becomes "EAN13", which matches protocols "ean13" ignoring
     * case. For formats other than QR, a mode's type is not checked.
     */
    private fun getCreateMode(format: BarcodeFormat): CreateMode? {
        if (format == BarcodeFormat.QR_CODE) {
            return creationModes.firstOrNull { it.type == CreationType.QR_CODE.value }
        }
        val formatString = format.toString().replace("_", "")
        creationModes.forEach {
            val isMatch = if (formatString.contains("128")) {
                it.protocols?.contains("128") ?: false
            } else {
                (it.protocols?.equals(formatString, ignoreCase = true) ?: false)
            }
            if (isMatch) {
                return it
            }
        }
        return null
    }

    /**
     * The dismiss listener is what restarts the camera after a failed scan.
     */
    private fun showError(title: String, message: String) {
        val messageDialog = MessageDialogFragment.getInstance()
        messageDialog.title = title
        messageDialog.message = message
        messageDialog.setOnDismissListener {
            resumeScan()
        }
        messageDialog.show(supportFragmentManager)
    }

    /**
     * Restarts the preview with this activity as the result handler, then starts the camera again.
     */
    private fun resumeScan() {
        scannerView.resumeCameraPreview(this)
        scannerView.startCamera()
    }
    private fun showProgressDialog(show: Boolean) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment.getInstance(getString(R.string.processing_scanned_result))
            }
            progressDialog?.show(supportFragmentManager)
        } else {
            progressDialog?.dismiss()
        }
    }

    /**
     * Without event settings the method returns with the progress dialog already hidden. In
     * classic mode, a registration id takes priority over a participant, and the form opens before
     * the activity finishes. In any other mode, scanning resumes 500 ms after the "OK" snackbar,
     * whatever the submit outcome. A participant is converted with the stored lead form, and
     * nothing is submitted when that form is missing.
     */
    private fun processLead(registrationId: String? = null, participant: ParticipantResponse? = null) {
        showProgressDialog(false)
        val eventSettings = repoManager.eventDb?.eventSettings ?: return
        when {
            eventSettings.scanMode == ScanModeCode.CLASSIC.value -> {
                registrationId?.let {
                    ActivityUtils.startLeadForm(this, it)
                    finish()
                } ?: participant?.let {
                    ActivityUtils.startLeadForm(this, participant = participant)
                    finish()
                }
            }
            else -> {
                val snackBar = Snackbar.make(scannerView, "OK", Snackbar.LENGTH_SHORT)
                snackBar.show()
                Handler().postDelayed({
                    resumeScan()
                }, 500)
                if (registrationId != null) {
                    val lead = repoManager.eventDb?.getLead(registrationId)
                    lead?.let {
                        submitLead(lead)
                    }
                } else {
                    participant?.let {
                        repoManager.eventDb?.leadForm?.let { leadForm ->
                            submitLead(participant.toLead(leadForm))
                        }
                    }
                }
            }
        }
    }

    private fun submitLead(lead: Lead) {
        // The created and updated dates are set to the same instant. The submit callback is empty,
        // so the server's reply is not acted on here.
        lead.createdDate = Date()
        lead.updatedDate = lead.createdDate
        repoManager.api.submitLead(lead) {
        }
    }
}
