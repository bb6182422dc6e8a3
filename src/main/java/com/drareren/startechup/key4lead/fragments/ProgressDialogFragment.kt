/*
 * Shows a dialog with a single message line, taken from the arguments or the default loading text.
 * onViewCreated resolves the text once; the add listener set from outside is only stored.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.view.View
import com.drareren.startechup.key4lead.R
import kotlinx.android.synthetic.main.dialog_fragment_progress.view.*

class ProgressDialogFragment : BaseDialogFragment() {

    companion object {
        private const val MESSAGE = "message"

        /**
         * The message goes into the arguments so it survives fragment recreation.
         */
        fun getInstance(message: String) = ProgressDialogFragment().apply {
            arguments = Bundle().apply {
                putString(MESSAGE, message)
            }
        }
    }

    override fun getContentView(): Int = R.layout.dialog_fragment_progress
    override fun getDialogTag(): String = "progress_dialog"

    private var onAdd: ((String) -> Unit)? = null
    private var message: String = ""

    override fun onViewCreated(view: View) {
        val loadingText = getString(R.string.progress_loading)
        message = arguments?.getString(MESSAGE) ?: loadingText
        with(view) {
            // An empty string passed to getInstance still shows the loading text rather than a
            // blank view.
            textViewMessage.text = if (message.length > 0) message else loadingText
        }
    }

    fun setAddListener(listener: (String) -> Unit) {
        this.onAdd = listener
    }


}
