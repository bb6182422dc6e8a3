/*
 * Shows an optional title and a message, set as plain properties before showing, and reports true
 * for the positive button or false for the negative one before dismissing.
 */
package com.drareren.startechup.key4lead.fragments

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R

class LogoutDialogFragment : BaseDialogFragment() {

    companion object {
        fun getInstance(): LogoutDialogFragment = LogoutDialogFragment()
    }

    private var onAction: ((Boolean) -> Unit)? = null
    /**
     * Title and message are read only in onViewCreated, so changes after the view exists are not
     * shown.
     */
    var title = ""
    var message = ""

    fun setActionListener(listener: (Boolean) -> Unit) {
        onAction = listener
    }

    override fun getContentView(): Int = R.layout.dialog_fragment_logout

    override fun getDialogTag(): String = "logout_dialog"

    override fun onViewCreated(view: View) {

        // An empty title hides the title view entirely instead of leaving a blank line.
        view.findViewById<TextView>(R.id.textViewTitle).visibility =
                if (title.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        view.findViewById<TextView>(R.id.textViewMessage).text = message


        // Here the negative button reports false, the reverse of FormWarningDialogFragment, where
        // the negative button reports true.
        view.findViewById<Button>(R.id.buttonNegative).setOnClickListener {
            onAction?.invoke(false)
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.buttonPositive).setOnClickListener {
            onAction?.invoke(true)
            dialog.dismiss()
        }
    }
}
