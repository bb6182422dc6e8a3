/*
 * Robolectric tests of the login screen against the fake server from AppTest. A login starts from
 * a typed or scanned licence key, or from a pick in the login history. On success the activity
 * finishes and starts MainActivity, and the session licence, the history entry and the event data
 * are expected in the repository. Failures show through MessageDialogFragment, whose texts
 * dialogTexts reads. row() makes sure a history row has a bound view before it is clicked.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.ScannerDialogFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginJobTest : AppTest() {

    @Test
    fun logsInRemembersTheLoginAndOpensTheDashboard() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.editTextUsername.setText("anna")
        login.editTextLicenseKey.setText("MEDX-4721-NOVA")
        login.buttonLogin.performClick()

        // Login completes asynchronously, so the activity finishing is the signal to check what
        // was stored.
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals("MEDX-4721-NOVA", app.repoManager.pref.getSessionEvent()?.licenseKey)
        // One history entry, named from the server's answer for this licence key.
        assertEquals(listOf("MedTech Expo Lyon 2024"), app.repoManager.appDb.loginList.map { it.eventName })
        assertEquals("Novacardia Medical", app.repoManager.eventDb?.general?.exhibitor?.companyName)
    }

    @Test
    fun refusedKeyAndEmptyFieldShowTheirMessages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.editTextUsername.setText("anna")
        // A username with an empty key field yields the invalid key message.
        login.buttonLogin.performClick()
        waitUntil { dialogTexts(login, MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(login, MessageDialogFragment.TAG)!!.contains(login.getString(R.string.error_invalid_license_key)))

        login.editTextLicenseKey.setText("NOPE-0000")
        login.buttonLogin.performClick()
        // The refused key reaches the server, and its message is matched loosely on "licen",
        // ignoring case.
        waitUntil { server.calls().isNotEmpty() && dialogTexts(login, MessageDialogFragment.TAG)?.any { it.contains("licen", true) } == true }
        // A refused login stores no session token.
        assertTrue(app.repoManager.pref.getSessionToken() == null)
    }

    @Test
    fun loginHistoryPickLogsInWithThatLicence() {
        val empty = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        empty.textViewEventHistory.performClick()
        waitUntil { true }
        // With no past logins, the history dialog does not open.
        assertNull(empty.supportFragmentManager.findFragmentByTag("history_dialog"))

        signIn("MEDX-8830-ORTH", "olga")
        signIn("MEDX-4721-NOVA", "anna")
        // Clearing the session logs out but keeps both history entries, so the new screen lists
        // two.
        app.repoManager.clearLoginSession()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.textViewEventHistory.performClick()
        waitUntil { login.supportFragmentManager.findFragmentByTag("history_dialog")?.view != null }
        val list = login.supportFragmentManager.findFragmentByTag("history_dialog")!!.view!!
            .findViewById<RecyclerView>(R.id.recycleViewHistory)
        assertEquals(2, list.adapter!!.itemCount)
        // The index is looked up so the test does not depend on the history's order.
        val orth = app.repoManager.appDb.loginList.indexOfFirst { it.licenseKey == "MEDX-8830-ORTH" }
        row(list, orth).performClick()

        assertEquals("MEDX-8830-ORTH", login.editTextLicenseKey.text.toString())
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals("MEDX-8830-ORTH", app.repoManager.pref.getSessionEvent()?.licenseKey)
        // The username sent comes from the picked history entry; nothing was typed on this screen.
        assertEquals("olga", server.sessions().last().username)
        assertEquals("Ortholine Systems", app.repoManager.eventDb?.general?.exhibitor?.companyName)
    }

    @Test
    fun licenceKeyScannedFromAQrCodeAfterTheCameraPermission() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = screen.get()
        login.editTextUsername.setText("anna")
        login.imageViewQRCode.performClick()
        assertEquals(1298, shadowOf(login).lastRequestedPermission.requestCode)
        // The first permission answer is a refusal: a message dialog explains it and no scanner
        // dialog opens.
        login.onRequestPermissionsResult(1298, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { dialogTexts(login, MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(login, MessageDialogFragment.TAG)!!.contains(login.getString(R.string.scanner_permission_denied_message)))
        assertNull(login.supportFragmentManager.findFragmentByTag("scanner_dialog"))

        login.imageViewQRCode.performClick()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Granting the permission opens the scanner dialog; the test waits until it is resumed.
        login.onRequestPermissionsResult(1298, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { login.supportFragmentManager.findFragmentByTag("scanner_dialog")?.isResumed == true }
        val scanner = login.supportFragmentManager.findFragmentByTag("scanner_dialog") as ScannerDialogFragment
        // The camera is let go while the app is in the background, and taken again on return.
        val camera = me.dm7.barcodescanner.core.BarcodeScannerView::class.java.getDeclaredField("mCameraHandlerThread").apply { isAccessible = true }
        // The scanner view is the first child of the preview frame; camera reads its handler
        // thread field.
        val view = scanner.view!!.findViewById<android.widget.FrameLayout>(R.id.scanPreview).getChildAt(0)
        screen.pause()
        assertNull(camera.get(view))
        screen.resume()
        assertTrue(camera.get(view) != null)
        // What the camera's decoder hands the scanner view's result handler.
        scanner.handleResult(Result("MEDX-4721-NOVA", null, null, BarcodeFormat.QR_CODE))

        // The scanned key fills the field and logs in with the username typed earlier, as exactly
        // one session.
        assertEquals("MEDX-4721-NOVA", login.editTextLicenseKey.text.toString())
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals("MEDX-4721-NOVA", app.repoManager.pref.getSessionEvent()?.licenseKey)
        assertEquals("anna", server.sessions().single().username)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Rows are bound only during layout, so the list is laid out at full screen size whenever
        // the wanted row has no view holder yet.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
