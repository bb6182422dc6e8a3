/*
 * Login screen that takes a username and license key typed in, picked from stored login history or
 * read from a QR code, and signs in through repoManager.api. On success it saves the token,
 * fetches general event data, remembers the login, sets up the event database, then starts the
 * dashboard and finishes itself. Camera use goes through a permission request whose answer arrives
 * in onPermissionResult, which shows the scanner or a denial message.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.os.Bundle
import android.view.View

import com.google.zxing.BarcodeFormat
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.SystemUtils
import com.drareren.startechup.key4lead.fragments.LoginHistoryDialogFragment
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.ScannerDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.Login

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Created on the first scan and kept, so the permission callback can show the same configured
    // dialog once the camera is granted.
    private var scannerDialog: ScannerDialogFragment? = null

    /* LIFE CYCLE */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initViews()
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionResult(requestCode, isGranted)
        // 1298 matches the request made in scanLogin; results for other codes are ignored here.
        if (requestCode == 1298) {
            if (isGranted) {
                scannerDialog?.show(supportFragmentManager)
            } else {
                MessageDialogFragment.getInstance().apply {
                    this.title = this@LoginActivity.getString(R.string.permission_denied_title)
                    this.message = this@LoginActivity.getString(R.string.scanner_permission_denied_message)
                    show(supportFragmentManager)
                }
            }
        }
    }

    /* MAIN STUFF */
    private fun initViews() {
        buttonLogin.setOnClickListener {
            val licenseKey = editTextLicenseKey.text.toString()
            val username = editTextUsername.text.toString()
            attemptLogin(username, licenseKey)
        }

        textViewEventHistory.setOnClickListener {
            // Reads the saved logins at click time, so logins remembered by earlier successful
            // sign-ins appear.
            showLoginHistory(repoManager.appDb.loginList)
        }

        imageViewQRCode.setOnClickListener {
            scanLogin()
        }
    }

    private fun showLoginHistory(list: List<Login>) {
        // An empty history opens no dialog.
        if (list.isNotEmpty()) {
            LoginHistoryDialogFragment.getInstance(ArrayList(list)).apply {
                onItemSelectedListener { login ->
                    this@LoginActivity.editTextLicenseKey.setText(login.licenseKey)
                    dismiss()
                    // Logs in with the stored username and key; only the key field is updated on
                    // screen, the username field keeps its text.
                    attemptLogin(login.username, login.licenseKey)
                }
                show(supportFragmentManager)
            }
        }
    }

    private fun attemptLogin(username: String, license: String) {
        // Both values are required; for example, a key with a blank username still shows the
        // invalid license key message.
        if (license.isEmpty() || username.isEmpty()) {
            showErrorMessage(getString(R.string.error_invalid_license_key))
        } else {
            /* SHOW PROGRESS */
            showLoginProgress(true)

            /* CLIENT LOGIN */
            repoManager.api.login(username, license) { status, response ->
                if (!status) {
                    /* SHOW ERROR */
                    showLoginProgress(false, response?.error?.errorMessage ?: "")
                } else if (response?.accessToken.isNullOrEmpty()) {
                    // A successful call that returns no access token is handled as a failure.
                    showLoginProgress(false, "Login failed!")
                } else {
                    // Stored before getEventData issues the next request.
                    repoManager.pref.setSessionToken(response!!)

                    /* CLIENT EVENT GET */
                    getEventData()
                }
            }
        }
    }

    // Inside the event block the login is remembered, the event database is set up for its key,
    // then the event is saved; eventDb is written after setupDatabaseFor, and the dashboard opens
    // even when general or its event is null.
    private fun getEventData() {
        /* CLIENT GENERAL DATA GET */
        repoManager.getGeneralData { general ->
            general?.event?.run {
                /* REMEMBER USER LOGIN */
                repoManager.rememberLogin(
                    Login(licenseKey, username, iconUrl, id, name)
                )
                /* SETUP EVENT DATABASE */
                repoManager.setupDatabaseFor(licenseKey)
                /* SAVE EVENT TO SHARED PREF */
                repoManager.pref.setSessionEvent(this)
            }

            /* SAVE EVENT DATA TO DB */
            general?.run { repoManager.eventDb?.insertOrUpdate(this) }

            /* GO TO DASHBOARD */
            goToDashboard()
        }
    }

    // Swaps the form for the loading view or back; with the default empty message no dialog
    // appears, so hiding progress stays silent.
    private fun showLoginProgress(show: Boolean, withMessage: String = "") {
        formLogin.visibility = if (show) View.GONE else View.VISIBLE
        formLoading.visibility = if (show) View.VISIBLE else View.GONE

        showErrorMessage(withMessage)
    }

    private fun showErrorMessage(message: String) {
        if (message.isNotEmpty()) {
            MessageDialogFragment.getInstance().apply {
                this.message = message
                show(supportFragmentManager)
            }
        }
    }

    private fun goToDashboard() {
        ActivityUtils.startDashboard(this)
        finish()
    }

    private fun scanLogin() {
        if (scannerDialog == null) scannerDialog = ScannerDialogFragment.getInstance()

        scannerDialog?.apply {
            setScanFormats(listOf(BarcodeFormat.QR_CODE))
            // A scanned result replaces the license key and logs in with whatever username is
            // typed, so an empty username field leads to the invalid key message.
            setResultListener { result ->
                this@LoginActivity.editTextLicenseKey.setText(result)
                val username = this@LoginActivity.editTextUsername.text.toString()
                attemptLogin(username, result)
            }
        }

        // Without camera permission the dialog is shown later from onPermissionResult.
        if (SystemUtils.isCameraUsagePermitted(this)) {
            scannerDialog?.show(supportFragmentManager)
        } else {
            requestPermission(1298, Manifest.permission.CAMERA)
        }
    }
}
