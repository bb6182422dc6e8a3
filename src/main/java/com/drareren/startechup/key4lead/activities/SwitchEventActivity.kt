/*
 * Lists the remembered logins so the user can switch to another event or add a new license. On
 * setup, the login matching the session event's license key is flagged as current and the list is
 * sorted. Picking another login, or entering one in the popup, goes through switchAttempt. If
 * unsynced leads exist, the user must confirm a warning, which leads to loginRequest; otherwise
 * switchRequest runs directly. Both paths store the new token and call getEventData, which rebinds
 * the database and session before opening the home screen.
 */
package com.drareren.startechup.key4lead.activities

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.LoginHistoryAdapter
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.fragments.LoginDialogFragment
import com.drareren.startechup.key4lead.fragments.LogoutDialogFragment
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.ProgressDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.Login
import kotlinx.android.synthetic.main.activity_switch_event.*

class SwitchEventActivity: BasePageActivity() {

    // Assigned in setupView and used by showLoginProgress, so no request may start before
    // setupView has run.
    private lateinit var progressDialog: ProgressDialogFragment

    override fun setPageLayout() = R.layout.activity_switch_event

    override fun setupView() {
        progressDialog = ProgressDialogFragment.getInstance(getString(R.string.progress_switching))

        val logins = repoManager.appDb.loginList
        val sessionLicenseKey = repoManager.pref.getSessionEvent()?.licenseKey
        // Only the first match is flagged, and it is changed in place so both the sort and the
        // click handler see it.
        logins.firstOrNull { it.licenseKey == sessionLicenseKey }?.isCurrent = true

        // Descending on a Boolean puts the current login first, then the rest by event name; for
        // example B (current), A, C becomes B, A, C.
        val sortedLogins = logins.sortedWith(compareByDescending<Login> {it.isCurrent}.thenBy{it.eventName})
        val adapter = LoginHistoryAdapter(sortedLogins, LoginHistoryAdapter.ViewType.LIST)
        adapter.setOnItemSelectListener {
            // Tapping the login already in use does nothing.
            if (!it.isCurrent) {
                switchAttempt(it.username, it.licenseKey)
            }
        }
        recycleViewList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleViewList.adapter = adapter

        buttonAddLicense.setOnClickListener {
            showLoginPopup()
        }
    }

    private fun switchAttempt(username: String, licenseKey: String) {
        // Leads that are not uploaded or still have surveys waiting for upload
        val unsyncRecords = repoManager.eventDb?.leads?.filter {
            // A lead counts if it was never uploaded or if any of its surveys is pending; an
            // uploaded lead with one of three surveys pending still counts.
            it.surveys.count { survey -> !survey.isUploaded } > 0 || !it.isUploaded
        }?.count()
        // A null count, which happens when no event database is open, is treated as nothing to
        // lose, so the switch goes ahead without a warning.
        if (unsyncRecords != null && unsyncRecords > 0) {
            switchWarningFor(username, licenseKey)
        }
        else {
            switchRequest(username, licenseKey)
        }
    }

    // Reached only after the user confirms the warning; unlike switchRequest, it logs out the old
    // session once the new login succeeds.
    private fun loginRequest(username: String, licenseKey: String) {
        if (licenseKey.isNotEmpty() && username.isNotEmpty()) {
            showLoginProgress(true)
            repoManager.api.login(username, licenseKey) { success, tokenResponse ->
                if (!success) {
                    // An empty message shows no dialog, because showErrorMessage skips empty
                    // strings.
                    showLoginProgress(false, tokenResponse?.error?.errorMessage ?: "")
                    return@login
                }

                if (tokenResponse?.accessToken.isNullOrEmpty()) {
                    showLoginProgress(false, "Login failed!")
                    return@login
                }

                showLoginProgress(false)
                if (repoManager.pref.getSessionToken() != null) {
                    // Issued while the old token is still stored, just before it is replaced; its
                    // result is ignored.
                    repoManager.api.logout { _, _ -> }
                }
                // tokenResponse cannot be null here, since the previous check returned for a null
                // response.
                repoManager.pref.setSessionToken(tokenResponse!!)
                getEventData()
            }
        }
        else {
            showErrorMessage(getString(R.string.error_invalid_license_key))
        }
    }

    // Same validation and token handling as loginRequest, but through switchAccount and with no
    // logout of the previous session.
    private fun switchRequest(username: String, licenseKey: String) {
        if (licenseKey.isNotEmpty() && username.isNotEmpty()) {
            showLoginProgress(true)
            repoManager.api.switchAccount(username, licenseKey) { success, tokenResponse ->
                if (!success) {
                    showLoginProgress(false, tokenResponse?.error?.errorMessage ?: "")
                    return@switchAccount
                }

                if (tokenResponse?.accessToken.isNullOrEmpty()) {
                    showLoginProgress(false, "Login failed!")
                    return@switchAccount
                }

                showLoginProgress(false)
                repoManager.pref.setSessionToken(tokenResponse!!)
                getEventData()
            }
        }
        else {
            showErrorMessage(getString(R.string.error_invalid_license_key))
        }
    }

    private fun switchWarningFor(username: String, licenseKey: String){
        val fragment = LogoutDialogFragment.getInstance()
        fragment.title = getString(R.string.switch_event)
        fragment.message = getString(R.string.switch_event_warning_message)
        fragment.setActionListener {
            // Only a confirmation continues; a cancel leaves the current event untouched.
            if (it) {
                loginRequest(username, licenseKey)
            }
        }
        fragment.show(supportFragmentManager)
    }

    private fun showErrorMessage(message: String){
        if (message.isNotEmpty()) {
            val messageDialog = MessageDialogFragment.getInstance()
            messageDialog.message = message
            messageDialog.show(supportFragmentManager)
        }
    }

    private fun showLoginProgress(showProgress: Boolean, errorMessage: String = ""){
        if (showProgress) {
            // The visibility checks stop the dialog from being shown twice or dismissed when it is
            // already hidden.
            if (!progressDialog.isVisible) {
                progressDialog.show(supportFragmentManager)
            }
        }
        else if (progressDialog.isVisible) {
            progressDialog.dismiss()
        }

        showErrorMessage(errorMessage)
    }

    private fun getEventData() {
        repoManager.getGeneralData {
            // Inside apply, licenseKey, username and the other names are the event's fields. The
            // database for the new license is set up before the data is inserted below.
            it?.event?.apply {
                val login = Login(licenseKey, username, iconUrl, id, name)
                repoManager.rememberLogin(login)
                repoManager.setupDatabaseFor(licenseKey)
                repoManager.pref.setSessionEvent(this)
            }

            if (it != null) {
                repoManager.eventDb?.insertOrUpdate(it)
            }

            // Navigation happens even when no data came back, in which case nothing is saved.
            goToDashboard()
        }
    }

    private fun goToDashboard() {
        ActivityUtils.goToHome(this)
        finish()
    }

    private fun showLoginPopup() {
        val fragment = LoginDialogFragment.getInstance()
        // New credentials go through the same unsynced-lead check as the listed logins.
        fragment.setAddListener { newUser, newLicenseKey ->
            switchAttempt(newUser, newLicenseKey)
        }
        fragment.show(supportFragmentManager)
    }
}
