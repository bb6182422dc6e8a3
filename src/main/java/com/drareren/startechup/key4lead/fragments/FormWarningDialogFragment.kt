/*
 * Shows a confirmation dialog whose title and message travel in the arguments bundle, and reports
 * which of its two buttons was pressed through a Boolean callback before dismissing.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R

class FormWarningDialogFragment : BaseDialogFragment() {

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        const val TAG = "form_warning_dialog"
        fun getInstance(title : String, message : String) : FormWarningDialogFragment {
            val dialog = FormWarningDialogFragment()
            val bundle = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    private var onAction: ((Boolean) -> Unit)? = null

    override fun getContentView(): Int = R.layout.dialog_fragment_form_warning

    override fun getDialogTag(): String = TAG

    override fun onViewCreated(view: View) {
        // Missing arguments or keys fall back to empty text instead of null.
        val title = arguments?.getString(TITLE) ?: ""
        val message = arguments?.getString(MESSAGE) ?: ""
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        view.findViewById<TextView>(R.id.textViewMessage).text = message

        // The negative button reports true and the positive reports false, so a true flag marks
        // the negative choice. Both paths dismiss after the callback runs.
        view.findViewById<Button>(R.id.buttonNegative).setOnClickListener {
            onAction?.invoke(true)
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.buttonPositive).setOnClickListener {
            onAction?.invoke(false)
            dialog.dismiss()
        }

    }

    fun setActionListener(listener: (Boolean) -> Unit) {
        onAction = listener
    }
}
