/*
 * Drives the scanner screen, the dashboard and the NFC page as a user would, and checks which lead
 * form is started, which leads are stored and which calls reach the fake server. Decoded barcodes
 * are handed straight to the scanner view's result handler, and NFC tags arrive as new intents.
 * openScanner signs in when no session token is stored, grants the camera permission and builds
 * the scanner from the intent that the dashboard's scan button starts. scan waits until the view
 * holds a handler again before it delivers a result, so each scan follows a point where the screen
 * has reset its handler. waitForLeadForm and answers read the started form's participant answers
 * back as a map keyed by field code.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.ScanModeCode
import com.drareren.startechup.key4lead.components.utils.AppActivityState
import com.drareren.startechup.key4lead.components.utils.AppState
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.CreateMode
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import com.drareren.startechup.key4lead.stubs.MifareBadge
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_main.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/** Jobs 5 and 6: a badge scanned by the camera or read from an NFC tag becomes a lead. */
class ScanJobsTest : AppTest() {

    @Test
    fun classicScanFillsTheLeadFormFromTheParticipant() {
        // With no scan mode set, a scan looks up the participant and starts the lead form filled
        // from it.
        val scan = openScanner()
        scan(scan, "3101000123")
        val form = waitForLeadForm(scan)
        assertEquals("Claire", answers(form)["firstName"])
        assertEquals("Hospices Civils de Lyon", answers(form)["company"])
        // Building the lead screen from the started intent checks that its list shows the
        // participant's names, not only that the extras are set.
        val lead = Robolectric.buildActivity(LeadActivity::class.java, form).setup().get()
        val shown = texts(lead.findViewById(R.id.recycleViewList))
        // The list itself is the assertion message, so a failure shows what was on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("Claire", "Martin")))

        // A barcode the server does not know fills the form with what the code shows.
        val again = openScanner()
        // A fresh scanner from the dashboard, so the unknown code starts from the same state as
        // the first.
        scan(again, "3101999999")
        // answers drops empty values, so an exact one-entry map shows that only the barcode field
        // was filled.
        assertEquals(mapOf("barcode" to "3101999999"), answers(waitForLeadForm(again)))
    }

    @Test
    fun fastScanSendsEachLeadAtOnce() {
        val scan = openScanner()
        // The mode is set after the screen is open, so the test relies on each scan reading the
        // mode at the time it is made.
        app.repoManager.eventDb!!.setScanMode(ScanModeCode.FAST_SCAN.value)
        scan(scan, "3101000123")
        // Waiting on the server rather than on the database checks that the lead is uploaded at
        // once.
        waitUntil { server.leads().size == 1 }
        // The second code is sent as QR, so fast scan is checked for both accepted formats.
        scan(scan, "3101000456", BarcodeFormat.QR_CODE)
        waitUntil { app.repoManager.eventDb!!.leads.size == 2 }
        // Stored leads follow scan order, one per code.
        assertEquals(listOf("Claire", "Jonas"), app.repoManager.eventDb!!.leads.map { it.info?.firstName })
        assertTrue(server.leads()[1].body.toString().contains("Becker"))
        // No activity was started: in fast scan the scanner stays open instead of opening the lead
        // form.
        assertNull(shadowOf(scan).nextStartedActivity)
        assertTrue(app.repoManager.eventDb!!.isBarcodeExist("3101000456"))
    }

    @Test
    fun knownBarcodeInClassicModeAsksNewOrOpenExisting() {
        // A lead for the code is first stored through fast scan, then classic mode is set back, so
        // the next scan of the same code meets an existing lead.
        val fast = openScanner()
        val db = app.repoManager.eventDb!!
        db.setScanMode(ScanModeCode.FAST_SCAN.value)
        scan(fast, "3101000123")
        waitUntil { db.isBarcodeExist("3101000123") }
        db.setScanMode(ScanModeCode.CLASSIC.value)

        val scan = openScanner()
        scan(scan, "3101000123")
        // clickInDialog waits for the duplicate dialog's view before it taps, because the dialog
        // appears only after the lookup ends.
        clickInDialog(scan, R.id.buttonOpenDuplicates)
        val opened = shadowOf(scan).nextStartedActivity
        // single() also proves that fast scan stored exactly one lead for the code; the opened
        // screen receives that lead's id.
        assertEquals(db.getLeadsByBarcode("3101000123").single().info?.id, opened.getStringExtra(ActivityUtils.KEY_LEAD_ID))

        val second = openScanner()
        scan(second, "3101000123")
        // Create new leaves the stored lead alone and starts the form from the participant again.
        clickInDialog(second, R.id.buttonCreateNew)
        assertEquals("Claire", answers(waitForLeadForm(second))["firstName"])
    }

    @Test
    fun codeTypesAreMatchedToTheEventsCreationModes() {
        val scan = openScanner()
        val scanner = scannerOf(scan)
        // The scanner is limited to Code 128 and QR, in that order, so an EAN-13 code falls
        // outside it.
        assertEquals(listOf(BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE), scanner.formats.toList())
        // The helper bypasses the view's own decoding, so a format the view would not decode can
        // still reach the handler.
        scan(scan, "9780201379624", BarcodeFormat.EAN_13)
        waitUntil { dialogTexts(scan, MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(scan, MessageDialogFragment.TAG)!!.contains(scan.getString(R.string.unsupported_code_type)))
        // A code of an unsupported type never triggers a lookup on the server.
        assertTrue(server.calls().none { it.path.contains("GetByBarCode") })
        // Closing the message hands the scanner back to the screen for the next code.
        (scan.supportFragmentManager.findFragmentByTag(MessageDialogFragment.TAG) as MessageDialogFragment).dismiss()
        // The handler is set on the view again only after the message closes, which is what allows
        // the next scan.
        waitUntil { handlerOf(scanner) != null }
    }

    @Test
    fun modesAsTheEventWritesThemAndAnEncodedQrBadge() {
        signIn()
        AppActivityState.setState(AppState.RESUMED) // the app runs on: screens fetch no new event data
        // The modes are written the way the event's data gives them: a type name and protocol
        // names in their own spelling and case, with the QR mode marked encoded.
        app.repoManager.eventDb!!.insertOrUpdate(CreateMode().apply { id = 2; type = "Barcode"; protocols = "CODE_128" })
        app.repoManager.eventDb!!.insertOrUpdate(CreateMode().apply { id = 3; type = "QRCode"; protocols = "qrcode"; encoded = true })
        val scan = openScanner()
        // Both spellings map to the same two formats as the default.
        assertEquals(listOf(BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE), scannerOf(scan).formats.toList())
        // The first name the form shows comes from the QR text itself.
        scan(scan, "TE1.0P-77;Dupont;Jean;Acme;jean@acme.example", BarcodeFormat.QR_CODE)
        assertEquals("Jean", answers(waitForLeadForm(scan))["firstName"])
    }

    @Test
    fun noNfcHardwareStillOpensTheNfcPage() {
        // Robolectric reports no NFC hardware, so the page gets no adapter.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        // pause() runs after the message is shown; the test passes only if pausing with no adapter
        // raises nothing.
        val page = Robolectric.buildActivity(NFCActivity::class.java).setup().pause().get()
        assertTrue(dialogTexts(page, MessageDialogFragment.TAG)!!.contains("NFC is not enabled"))
    }

    @Test
    fun nfcBadgeOnTheDashboardBecomesALead() {
        // Signs in with this licence; the company answer the form shows is the one every badge
        // stub carries.
        signIn("MEDX-8830-ORTH")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // newIntent hands the dashboard an NFC intent carrying a stub Mifare badge, as the system
        // does when a tag is tapped while the screen is in front.
        main.newIntent(badge("P-3202-7", "Lemoine", "Sophie").intent())
        // In classic mode the dashboard opens the lead form straight from the badge fields.
        val form = shadowOf(main.get()).nextStartedActivity
        assertEquals(LeadActivity::class.java.name, form.component?.className)
        assertEquals("Lemoine", answers(form)["lastName"])
        assertEquals("Orthobio", answers(form)["company"])

        app.repoManager.eventDb!!.setScanMode(ScanModeCode.FAST_SCAN.value)
        main.newIntent(badge("P-3202-8", "Garnier", "Paul").intent())
        // In fast scan the badge becomes a stored lead keyed by its user id, and no form opens.
        waitUntil { app.repoManager.eventDb!!.getLead("P-3202-8") != null }
        assertEquals("Paul", app.repoManager.eventDb!!.getLead("P-3202-8")?.info?.firstName)
        // Only the fast-scan badge was sent; the classic one went to the form and was never
        // uploaded.
        assertEquals(listOf("P-3202-8"), server.leads().map { it.leadId })
    }

    @Test
    fun nfcBadgeInTheScannerAndAnUnreadableOne() {
        signIn("MEDX-8830-ORTH")
        // The scanner as the app starts it, from the dashboard.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // startScan is called directly, the way the dashboard starts the scanner.
        ActivityUtils.startScan(main)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // Drains the application's queue of started intents, so later waits see only what the
        // scanner starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        // A tag that is not Mifare Classic (NfcA only) is no badge.
        val nfcA = android.os.Bundle().apply { putShort("sak", 0); putByteArray("atqa", byteArrayOf(0x44, 0)) }
        // The tag lists only NFC-A, so it cannot be opened as Mifare Classic and the scanner shows
        // a message instead of a lead.
        val tag = android.nfc.Tag(byteArrayOf(4, 1, 2, 3), intArrayOf(android.nfc.tech.TagTechnology.NFC_A), arrayOf(nfcA), 1, 0L, null)
        scan.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        waitUntil { dialogTexts(scan.get(), MessageDialogFragment.TAG) != null }
        (scan.get().supportFragmentManager.findFragmentByTag(MessageDialogFragment.TAG) as MessageDialogFragment).dismiss()
        // A badge locked with another key cannot be read.
        scan.newIntent(badge("P-1", "Noel", "Anne").keyA(byteArrayOf(1, 2, 3, 4, 5, 6)).intent())
        // The badge reads as a tag, but its sectors do not open with the app's key, so a message
        // appears and no form opens.
        waitUntil { dialogTexts(scan.get(), MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(scan.get(), MessageDialogFragment.TAG)!!.contains("Invalid badge"))
        (scan.get().supportFragmentManager.findFragmentByTag(MessageDialogFragment.TAG) as MessageDialogFragment).dismiss()

        // With the stub's own key left in place, the badge reads and classic mode starts the lead
        // form from it.
        scan.newIntent(badge("P-2", "Roux", "Marc").intent())
        assertEquals("Roux", answers(waitForLeadForm(scan.get()))["lastName"])
    }

    @Test
    fun nfcPageShowsWhatATagCarries() {
        // Declares the NFC feature so the page takes its normal path instead of showing the
        // missing-hardware message.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val page = Robolectric.buildActivity(NFCActivity::class.java).setup()
        // A badge stub built from an id alone, delivered as a tag-discovered intent.
        page.newIntent(MifareBadge(byteArrayOf(4, -86, 16, 1)).intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        val shown = page.get().findViewById<TextView>(R.id.textViewTest).text.toString()
        // The page shows the tag's id bytes joined by colons, along with its tech list.
        assertTrue(shown, shown.contains("\"4:-86:16:1\"") && shown.contains("android.nfc.tech.MifareClassic"))
        page.newIntent(Intent("some.other.ACTION"))
        // An intent with any other action resets the text to an empty JSON object.
        assertEquals("{}", page.get().findViewById<TextView>(R.id.textViewTest).text.toString())
    }

    /**
     * Every badge gets the same company, and its email is built from the lower-cased first name,
     * so tests only pass what differs.
     */
    private fun badge(id: String, lastName: String, firstName: String) = MifareBadge()
        .put(MifareBadge.Field.USER_ID, id)
        .put(MifareBadge.Field.LAST_NAME, lastName)
        .put(MifareBadge.Field.FIRST_NAME, firstName)
        .put(MifareBadge.Field.COMPANY, "Orthobio")
        .put(MifareBadge.Field.EMAIL, "${firstName.lowercase()}@orthobio.example")

    /** Signs in (once) and taps scan on the dashboard; returns the scanner screen it starts. */
    private fun openScanner(): ScanActivity {
        // Signs in only when no token is stored, so later calls reuse the same session.
        if (app.repoManager.pref.getSessionToken() == null) signIn()
        // The camera permission is granted up front so the scanner does not stop to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.imageViewScan.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, started.component?.className)
        // Clears any further started intents, so a later read on this dashboard does not pick up a
        // leftover.
        while (shadowOf(main).nextStartedActivity != null) continue
        return Robolectric.buildActivity(ScanActivity::class.java, started).setup().get()
    }

    /**
     * The scanner view is the preview frame's first child, which the screen adds at setup.
     */
    private fun scannerOf(scan: ScanActivity): ZXingScannerView =
        scan.findViewById<FrameLayout>(R.id.scanPreview).getChildAt(0) as ZXingScannerView

    /**
     * Reads the view's private result handler by reflection; null means the view is not waiting
     * for a result.
     */
    private fun handlerOf(scanner: ZXingScannerView) = ZXingScannerView::class.java.getDeclaredField("mResultHandler")
        .apply { isAccessible = true }.get(scanner) as ZXingScannerView.ResultHandler?

    /** What the camera does on a decoded frame: takes the handler off the view and hands it the result. */
    private fun scan(scan: ScanActivity, text: String, format: BarcodeFormat = BarcodeFormat.CODE_128) {
        val scanner = scannerOf(scan)
        waitUntil { handlerOf(scanner) != null }
        val handler = handlerOf(scanner)!!
        // The handler is removed before the call, as the camera does, so the screen must set it
        // again before the next scan, and the next scan waits for that.
        scanner.setResultHandler(null)
        // Only the text and format are filled; the raw bytes and result points are null.
        handler.handleResult(Result(text, null, null, format))
    }

    private fun waitForLeadForm(from: android.app.Activity): Intent {
        var started: Intent? = null
        // Each poll takes the next started intent off the queue and keeps the first non-null one,
        // so intents read here are consumed.
        waitUntil { started = shadowOf(from).nextStartedActivity; started != null }
        assertEquals(LeadActivity::class.java.name, started!!.component?.className)
        return started!!
    }

    /**
     * Keys are field codes; answers with an empty value are dropped, so the map holds only what
     * was filled.
     */
    private fun answers(form: Intent): Map<String, String> =
        form.getParcelableExtra<ParticipantResponse>(ActivityUtils.KEY_PARTICIPANT)!!.result
            .filter { it.answerValue.toString().isNotEmpty() }
            .associate { "${it.fieldCode}" to it.answerValue.toString() }

    private fun clickInDialog(activity: ScanActivity, button: Int) {
        // The duplicate dialog is found by its tag, and the wait ends once its view exists.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("lead_exist_warning_dialog")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("lead_exist_warning_dialog")!!.view!!
            .findViewById<Button>(button).performClick()
        // Idling the main looper runs the work the tap posted before the caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
