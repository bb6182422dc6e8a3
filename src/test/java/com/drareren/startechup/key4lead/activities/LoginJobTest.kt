package com.drareren.startechup.key4lead.activities

import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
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

        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals("MEDX-4721-NOVA", app.repoManager.pref.getSessionEvent()?.licenseKey)
        assertEquals(listOf("MedTech Expo Lyon 2024"), app.repoManager.appDb.loginList.map { it.eventName })
        assertEquals("Novacardia Medical", app.repoManager.eventDb?.general?.exhibitor?.companyName)
    }

    @Test
    fun refusedKeyAndEmptyFieldShowTheirMessages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.editTextUsername.setText("anna")
        login.buttonLogin.performClick()
        waitUntil { dialogTexts(login, MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(login, MessageDialogFragment.TAG)!!.contains(login.getString(R.string.error_invalid_license_key)))

        login.editTextLicenseKey.setText("NOPE-0000")
        login.buttonLogin.performClick()
        waitUntil { server.calls().isNotEmpty() && dialogTexts(login, MessageDialogFragment.TAG)?.any { it.contains("licen", true) } == true }
        println(dialogTexts(login, MessageDialogFragment.TAG))
        assertTrue(app.repoManager.pref.getSessionToken() == null)
    }
}
