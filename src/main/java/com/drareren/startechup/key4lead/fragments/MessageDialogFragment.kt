/*
 * Shows an optional title, a message and a close button in a dialog. Callers set title and message
 * before the view is built, because onViewCreated reads them only once. Tapping close calls the
 * close listener and then dismisses the dialog. Every dismissal, whether from that tap or any
 * other cause, then reaches the onDismiss override, so a close tap fires both listeners in that
 * order.
 */
package com.drareren.startechup.key4lead.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R

class MessageDialogFragment : BaseDialogFragment() {
    private var onClose: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    var message: String = ""
    var title: String = ""

    companion object {
        const val TAG = "message_dialog"
        fun getInstance() = MessageDialogFragment()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        this.onDismiss = listener
    }

    fun setOnCloseTappedListener(listener: () -> Unit) {
        this.onClose = listener
    }

    override fun getContentView(): Int {
        return R.layout.dialog_fragment_message
    }

    override fun getDialogTag(): String {
        return TAG
    }

    override fun onViewCreated(view: View) {
        // An empty title hides the title view entirely instead of leaving a blank line.
        view.findViewById<TextView>(R.id.textViewTitle).visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        view.findViewById<TextView>(R.id.textViewMessage).text = message
        view.findViewById<Button>(R.id.buttonClose).setOnClickListener {
            this.onClose?.invoke()
            dialog.dismiss()
        }
    }

    /**
     * This runs after any dismissal, not only the close button, so the dismiss listener also fires
     * after the close listener.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        this.onDismiss?.invoke()
    }
}
