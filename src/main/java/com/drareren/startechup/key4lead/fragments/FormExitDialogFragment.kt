/*
 * Shows a three-button exit prompt (exit, exit and save, continue) and forwards the id of the
 * clicked button to one callback, so the caller tells the choices apart by comparing ids.
 */
package com.drareren.startechup.key4lead.fragments

import android.view.View
import android.widget.Button
import com.drareren.startechup.key4lead.R

class FormExitDialogFragment : BaseDialogFragment(), View.OnClickListener {

    companion object {
        fun getInstance() = FormExitDialogFragment()
    }

    private var actionListener: ((Int) -> Unit)? = null

    fun setActionListener(listener: ((Int) -> Unit)) {
        actionListener = listener
    }

    override fun getContentView(): Int = R.layout.dialog_fragment_form_exit

    override fun getDialogTag(): String = "form_exit_dialog"

    override fun onViewCreated(view: View) {
        view.findViewById<Button>(R.id.buttonExit).setOnClickListener(this)
        view.findViewById<Button>(R.id.buttonExitAndSave).setOnClickListener(this)
        view.findViewById<Button>(R.id.buttonContinue).setOnClickListener(this)
    }

    /**
     * The raw view id is passed on, for example R.id.buttonExitAndSave, so the listener must
     * compare against the three ids wired in onViewCreated. A null view or an unset listener does
     * nothing, and no dismiss is called here.
     */
    override fun onClick(v: View?) {
        if (v != null)
            actionListener?.invoke(v.id)
    }
}
