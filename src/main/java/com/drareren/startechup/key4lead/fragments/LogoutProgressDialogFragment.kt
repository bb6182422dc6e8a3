/*
 * Runs a logout request inside a dialog and shows either its progress or its failure. onCreate
 * takes the RepoManager from the LeadApp application, and onViewCreated finds the views and starts
 * the first attempt. Each attempt goes through logout(), which sends the request through
 * repoManager.api and acts in its callback. On success the stored session is cleared and the
 * listener fires. On failure showErrorMessage swaps the progress bar for the message and the
 * close/retry buttons.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.drareren.startechup.key4lead.LeadApp
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.extensions.hide
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.repository.managers.RepoManager
import com.drareren.startechup.key4lead.repository.network.response.LogoutResponse
import retrofit2.Call

class LogoutProgressDialogFragment : BaseDialogFragment() {
    private var progressBar: ProgressBar? = null
    private var textViewMessage: TextView? = null
    private var linearButtons: LinearLayout? = null
    /**
     * Called only after a successful logout and after clearLoginSession has run; if it is never
     * set, the dialog does nothing more on success.
     */
    private var onLogout: (() -> Unit)? = null
    /**
     * Holds the call from the current attempt; showErrorMessage clears it, and nothing else here
     * reads it.
     */
    private var logoutRequest: Call<LogoutResponse>? = null
    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onViewCreated starts the
     * first logout.
     */
    private lateinit var repoManager: RepoManager

    companion object {
        fun getInstance() = LogoutProgressDialogFragment()
    }

    fun setLogoutListener(listener: () -> Unit) {
        this.onLogout = listener
    }

    override fun getContentView(): Int {
        return R.layout.dialog_fragment_logout_progress
    }

    override fun getDialogTag(): String {
        return "logout_progress_dialog"
    }

    override fun onViewCreated(view: View) {
        progressBar = view.findViewById(R.id.progressBar)
        textViewMessage = view.findViewById(R.id.textViewMessage)
        linearButtons = view.findViewById(R.id.linearButtons)
        view.findViewById<Button>(R.id.buttonClose)?.setOnClickListener { dismiss() }
        // Retry reuses the same path as the first attempt, so it puts the progress bar back and
        // hides the buttons again.
        view.findViewById<Button>(R.id.buttonTry)?.setOnClickListener { logout() }
        progressBar?.show()
        logout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the app's Application to be a LeadApp and the fragment to be attached
        // to an activity.
        repoManager = (activity?.application as LeadApp).repoManager
    }

    private fun logout() {
        progressBar?.show()
        linearButtons?.hide()
        // The callback gets a success flag and a message string; success clears the session before
        // notifying the listener.
        logoutRequest = repoManager.api.logout { success, msg ->
            if (success) {
                repoManager.clearLoginSession()
                onLogout?.invoke()
            } else {
                var errorMessage = msg
                // An empty server message falls back to a generic text so the error line is never
                // blank. A fragment no longer attached (its screen was destroyed) has no strings.
                if (errorMessage.isEmpty() && isAdded)
                    errorMessage = getString(R.string.anonymous_logout_error)
                showErrorMessage(errorMessage)
            }
        }
    }

    private fun showErrorMessage(message: String) {
        // Clearing the stored call here marks that no request is outstanding while the buttons are
        // offered.
        logoutRequest = null
        textViewMessage?.text = message
        progressBar?.hide()
        linearButtons?.show()
    }
}
