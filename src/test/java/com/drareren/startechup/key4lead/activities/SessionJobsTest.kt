/*
 * Runs the session flows through the screens and menus a user would use, against the fake server
 * of the base test. Each test then checks the started intents and their flags, the stored session,
 * the open event database, and the server's record of calls and sessions. signedIn logs in and
 * marks the app as resumed, so the next screen is not treated as the app's launch. storeLeads puts
 * one uploaded and one not-uploaded lead into the event database, which is what makes the logout
 * and add-licence warnings appear. click taps a dialog button and idles the main looper, so the
 * work it posts is done before the next check.
 */
package com.drareren.startechup.key4lead.activities

import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.Gson
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.utils.AppActivityState
import com.drareren.startechup.key4lead.components.utils.AppState
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_switch_event.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Launch, switch event, log out, forced logout and token refresh, started where the user starts them. */
class SessionJobsTest : AppTest() {

    @Test
    fun launchOpensLoginAfterTwoSecondsOrTheDashboardForAStoredSession() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // After 1.5 seconds of main-looper time the splash is still waiting and has started
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(shadowOf(first).nextStartedActivity)
        // 600 ms more passes the two-second mark; with no stored session, the splash opens login
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        signIn()
        // A new start of the process: the stored session reopens its event database.
        app.onCreate()
        // Rerunning the application's onCreate reopens the signed-in event's database from the
        // stored session.
        assertEquals("Novacardia Medical", app.repoManager.eventDb?.general?.exhibitor?.companyName)
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 2.1 seconds is past the delay, and with a stored session the splash opens the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component?.className)
    }

    @Test
    fun switchEventListsLoginsCurrentFirstAndOpensThePickedLicence() {
        // Two licences signed in one after the other; the last one signed in becomes the current
        // session.
        signedIn("MEDX-8830-ORTH", "olga")
        signedIn("MEDX-4721-NOVA", "anna")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigationViewMain.menu.performIdentifierAction(R.id.action_switch_event, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SwitchEventActivity::class.java.name, intent.component?.className)

        val switch = Robolectric.buildActivity(SwitchEventActivity::class.java, intent).setup().get()
        assertEquals(main.getString(R.string.switch_event), texts(switch.pageToolbar).first())
        // Row 0 is the current session, the only row that shows its status label.
        assertEquals(listOf(true, false), (0..1).map { row(switch.recycleViewList, it).findViewById<View>(R.id.textViewStatus).isShown })
        row(switch.recycleViewList, 0).performClick() // the current one: nothing happens
        row(switch.recycleViewList, 1).performClick()
        // Switching ends by finishing the screen, and the wait covers the network calls in
        // between.
        waitUntil { switch.isFinishing }
        val home = shadowOf(switch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        // The flags are exactly CLEAR_TOP, so the existing dashboard is reused rather than
        // stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)
        // Exactly one switch-account call; the earlier tap on the current row made none.
        assertEquals(1, server.calls().count { it.path.startsWith("/api/Token/SwitchAccount") })
        assertEquals("MEDX-8830-ORTH", app.repoManager.pref.getSessionEvent()?.licenseKey)
        assertEquals("Ortholine Systems", app.repoManager.eventDb?.general?.exhibitor?.companyName)
        // The session that was left is logged out on the server.
        assertTrue(server.sessions().single { it.username == "anna" }.loggedOut)

        // Add a licence: an empty key gets its message; with leads not synced, a warning comes first.
        val again = Robolectric.buildActivity(SwitchEventActivity::class.java, intent).setup().get()
        // With an empty licence key, only the invalid-key message appears.
        addLicence(again, "anna", "")
        waitUntil { dialogTexts(again, MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(again, MessageDialogFragment.TAG)!!.contains(again.getString(R.string.error_invalid_license_key)))
        // Leads are stored now, so the next add meets a lead that is not uploaded and warns first.
        storeLeads()
        addLicence(again, "anna", "MEDX-4721-NOVA")
        waitUntil { dialogTexts(again, "logout_dialog") != null }
        assertTrue(dialogTexts(again, "logout_dialog")!!.contains(again.getString(R.string.switch_event_warning_message)))
        // Confirming the warning goes ahead with the add and logs out the session being left.
        click(again, "logout_dialog", R.id.buttonPositive)
        // last() picks the first user's latest session, because that user has signed in more than
        // once.
        waitUntil { again.isFinishing && server.sessions().last { it.username == "olga" }.loggedOut }
        assertEquals("MEDX-4721-NOVA", app.repoManager.pref.getSessionEvent()?.licenseKey)
        assertEquals("Novacardia Medical", app.repoManager.eventDb?.general?.exhibitor?.companyName)
    }

    @Test
    fun logoutWarnsOfLeadsNotUploadedThenEndsTheSessionAndOpensLogin() {
        signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dashboard's survey forms fetch ends first.
        waitUntil { server.calls().any { it.path == "/api/Client/GetSurveyForms" } }
        // Stored after that fetch, so dashboard startup does not interleave with the leads being
        // written.
        storeLeads()

        main.navigationViewMain.menu.performIdentifierAction(R.id.action_logout, 0)
        waitUntil { dialogTexts(main, "logout_dialog") != null }
        assertTrue(dialogTexts(main, "logout_dialog")!!.contains(main.getString(R.string.logout_warning_message)))
        // Cancelling keeps the session: no logout call is made and the licence is unchanged.
        click(main, "logout_dialog", R.id.buttonNegative)
        waitUntil { true }
        assertTrue(server.calls().none { it.path == "/api/Token/Logout" })
        assertEquals("MEDX-4721-NOVA", app.repoManager.pref.getSessionEvent()?.licenseKey)

        main.navigationViewMain.menu.performIdentifierAction(R.id.action_logout, 0)
        waitUntil { dialogTexts(main, "logout_dialog") != null }
        click(main, "logout_dialog", R.id.buttonPositive)
        waitUntil { main.isFinishing }
        // Confirming logs the single session out on the server and clears the token and the event
        // database locally.
        assertTrue(server.sessions().single().loggedOut)
        assertNull(app.repoManager.pref.getSessionToken())
        assertNull(app.repoManager.eventDb)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutOfASessionTheServerNoLongerKnowsStillEndsIt() {
        signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { server.calls().any { it.path == "/api/Client/GetSurveyForms" } }
        // After the reset the server no longer knows the session, so the logout call gets 404.
        server.reset()
        // No leads are stored, so no warning dialog appears and the logout goes ahead directly.
        main.navigationViewMain.menu.performIdentifierAction(R.id.action_logout, 0)
        waitUntil { main.isFinishing }
        // The 404 does not stop the local session from being cleared and login from opening.
        assertEquals(404, server.calls().single { it.path == "/api/Token/Logout" }.status)
        assertNull(app.repoManager.pref.getSessionToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun forcedLogoutShowsItsDialogClearsTheSessionAndOpensLoginOnAClearedTask() {
        signedIn()
        // The licence is closed on the server before the dashboard opens, so the dashboard meets
        // the closure as it starts.
        server.closeLicence("MEDX-4721-NOVA", "Event office (Marie Dubois)")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { dialogTexts(main, MessageDialogFragment.TAG) != null }
        // The first two dialog texts are the title and a message naming whoever closed the
        // licence.
        assertEquals(
            listOf(main.getString(R.string.force_logout_title), "Forced Log out by Event office (Marie Dubois)"),
            dialogTexts(main, MessageDialogFragment.TAG)!!.take(2)
        )
        // The session is kept while the dialog is still open.
        assertEquals("MEDX-4721-NOVA", app.repoManager.pref.getSessionEvent()?.licenseKey)

        // Closing the dialog is what clears the session and opens login.
        click(main, MessageDialogFragment.TAG, R.id.buttonClose)
        assertTrue(main.isFinishing)
        assertNull(app.repoManager.pref.getSessionToken())
        assertNull(app.repoManager.eventDb)
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // NEW_TASK with CLEAR_TASK, so login starts on an emptied task with no screen to go back
        // to.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheCallRetried() {
        signedIn()
        val stale = app.repoManager.pref.getSessionToken()!!.accessToken
        // Every access token issued so far now fails, so the dashboard's first call gets 401.
        server.expireAccessTokens()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Two survey forms stored shows that the retried call went through.
        waitUntil { app.repoManager.eventDb?.getSurveyForms()?.size == 2 }

        // Order matters: the 401, then a single refresh, then the same call retried with success.
        assertEquals(
            listOf("GET /api/Client/GetSurveyForms 401", "POST /api/Token/Refresh 200", "GET /api/Client/GetSurveyForms 200"),
            server.calls().filter { it.path.startsWith("/api/Client/GetSurveyForms") || it.path.startsWith("/api/Token/Refresh") }
                .map { "${it.method} ${it.path} ${it.status}" }
        )
        val fresh = app.repoManager.pref.getSessionToken()!!.accessToken
        assertNotEquals(stale, fresh)
        // The stored token is the one the server now holds for the session, and a refresh token is
        // stored with it.
        assertEquals(server.sessions().single().accessToken, fresh)
        assertFalse(app.repoManager.pref.getSessionToken()!!.refreshToken.isEmpty())
    }

    /**
     * Logs in; the login screen is then paused as on a device when the dashboard opens, so the
     * next screen is not taken for the app's launch.
     */
    private fun signedIn(licence: String = "MEDX-4721-NOVA", username: String = "anna") {
        signIn(licence, username)
        // Marks the app as already running, so screens opened next do not act as a fresh launch.
        AppActivityState.setState(AppState.RESUMED)
    }

    /** Two leads of the session's lead form, one uploaded and one not. */
    private fun storeLeads() {
        // Both leads use the session's lead form, stored in each one as JSON along with its id.
        val form = app.repoManager.eventDb!!.leadForm!!
        for ((id, uploaded) in listOf("lead-1" to true, "lead-2" to false)) {
            app.repoManager.eventDb!!.insertOrUpdate(Lead(id).apply {
                this.form = Gson().toJson(form)
                formId = form.id
                isUploaded = uploaded
            })
        }
        // Idling runs any work the inserts posted, so later screens see both leads.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun addLicence(activity: SwitchEventActivity, username: String, licence: String) {
        activity.buttonAddLicense.performClick()
        // The login dialog opens from the add button; its view must exist before its fields are
        // filled.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("login_dialog")?.view != null }
        val view = activity.supportFragmentManager.findFragmentByTag("login_dialog")!!.view!!
        view.findViewById<AppCompatEditText>(R.id.editTextUsername).setText(username)
        view.findViewById<AppCompatEditText>(R.id.editTextLicenseKey).setText(licence)
        // The positive button submits the username and the licence key as typed, even an empty
        // key.
        view.findViewById<View>(R.id.buttonPositive).performClick()
    }

    private fun click(activity: FragmentActivity, tag: String, id: Int) {
        activity.supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lays the list out at a phone size only when the row has no view holder yet, because an
     * unlaid RecyclerView binds no rows.
     */
    private fun row(list: RecyclerView, position: Int): View {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
