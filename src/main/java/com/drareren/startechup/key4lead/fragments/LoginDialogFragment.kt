/*
 * Asks for a username and license key and hands both strings to a callback when the positive
 * button is pressed. Cancelling closes the dialog without calling it.
 */
package com.drareren.startechup.key4lead.fragments

import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R

class LoginDialogFragment : BaseDialogFragment() {

    companion object {
        fun getInstance() = LoginDialogFragment()
    }

    private var onAdd: ((String, String) -> Unit)? = null

    override fun getContentView(): Int = R.layout.dialog_fragment_login

    override fun getDialogTag(): String = "login_dialog"

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.add_license)

        view.findViewById<Button>(R.id.buttonNegative).setOnClickListener { dialog.dismiss() }
        // Both fields are read as raw text with no trimming or empty check, and the dialog closes
        // even when the callback is unset.
        view.findViewById<Button>(R.id.buttonPositive).setOnClickListener {
            val username = view.findViewById<AppCompatEditText>(R.id.editTextUsername).text.toString()
            val licenseKey = view.findViewById<AppCompatEditText>(R.id.editTextLicenseKey).text.toString()
            onAdd?.invoke(username, licenseKey)
            dialog.dismiss()
        }
    }

    fun setAddListener(listener: (String, String) -> Unit) {
        onAdd = listener
    }

}
