/*
 * Base for the app's non-cancelable dialogs: subclasses supply a layout, a tag and a hook that
 * binds views. onCreateView inflates the layout, turns off cancel and runs that hook before
 * returning the view. show clears any fragment already under the same tag, then shows this one.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getContentView(): Int
    abstract fun getDialogTag(): String
    abstract fun onViewCreated(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getContentView(), container, false)
        isCancelable = false
        onViewCreated(view)
        return view
    }

    fun show(manager: FragmentManager) {
        val transaction = manager.beginTransaction()
        // A previous dialog with the same tag is removed in its own transaction before super.show
        // adds this one.
        val prev = manager.findFragmentByTag(getDialogTag())
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.addToBackStack(null)
        transaction.commit()

        // Create and show the dialog.
        super.show(manager, getDialogTag())
    }
}
