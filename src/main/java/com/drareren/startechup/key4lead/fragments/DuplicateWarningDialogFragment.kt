/*
 * Warning dialog that offers to open existing duplicate leads or to create a new one anyway. Both
 * buttons share the single onClick handler, which calls the matching optional callback and then
 * dismisses the dialog.
 */
package com.drareren.startechup.key4lead.fragments

import android.view.View
import android.widget.Button
import com.drareren.startechup.key4lead.R

class DuplicateWarningDialogFragment : BaseDialogFragment(), View.OnClickListener {
    private var onCreateNew: (() -> Unit)? = null
    private var onOpenDuplicates: (() -> Unit)? = null

    fun setOnCreateNewListener(listener: () -> Unit) {
        onCreateNew = listener
    }

    fun setOnOpenDuplicatesListener(listener: () -> Unit) {
        onOpenDuplicates = listener
    }

    companion object {
        fun getInstance(): DuplicateWarningDialogFragment {
            return DuplicateWarningDialogFragment()
        }
    }

    override fun getContentView(): Int
        = R.layout.dialog_fragment_duplication_warning
    override fun getDialogTag(): String
        = "lead_exist_warning_dialog"

    override fun onViewCreated(view: View) {
        view.findViewById<Button>(R.id.buttonOpenDuplicates).setOnClickListener(this)
        view.findViewById<Button>(R.id.buttonCreateNew).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A click on any other view id calls no callback but still dismisses.
        when (view?.id) {
            R.id.buttonOpenDuplicates -> {
                onOpenDuplicates?.invoke()
            }
            R.id.buttonCreateNew -> {
                onCreateNew?.invoke()
            }
            else -> {}
        }
        // Unlike the other dialogs, this dismisses through the fragment, and only after the
        // callback has run.
        dismiss()
    }
}
