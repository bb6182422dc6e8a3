/*
 * Yes/no confirmation dialog whose title and message are plain properties read when the view is
 * created, so they must be set before show. Each button dismisses the dialog first and then calls
 * its optional callback; an empty title hides the title view.
 */
package com.drareren.startechup.key4lead.fragments

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R

class ConfirmationDialogFragment : BaseDialogFragment() {
    /**
     * Callbacks, title and message live only in fields, not in arguments, so a fragment recreated
     * by the system starts without them.
     */
    private var onConfirm: (() -> Unit)? = null
    private var onDecline: (() -> Unit)? = null
    var message: String = ""
    var title: String = ""

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setOnDeclineListener(listener: () -> Unit) {
        onDecline = listener
    }

    companion object {
        fun getInstance(): ConfirmationDialogFragment {
            return ConfirmationDialogFragment()
        }
    }

    override fun getContentView(): Int
        = R.layout.dialog_fragment_confirmation
    override fun getDialogTag(): String
        = "confirm_dialog"

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.textViewTitle).visibility =
            if (title.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        view.findViewById<TextView>(R.id.textViewMessage).text = message
        view.findViewById<Button>(R.id.buttonNo).setOnClickListener {
            dialog.dismiss()
            onDecline?.invoke()
        }
        view.findViewById<Button>(R.id.buttonYes).setOnClickListener {
            dialog.dismiss()
            onConfirm?.invoke()
        }
    }
}
