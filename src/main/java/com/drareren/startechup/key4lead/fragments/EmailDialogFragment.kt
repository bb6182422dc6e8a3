/*
 * Multi-select dialog that shows a title and a list of Choice items and hands the selected ones to
 * a listener. getInstance puts the title and choices in the fragment arguments, so they survive
 * recreation, but the listener does not. onViewCreated rebuilds the typed array, feeds a
 * MultiChoiceAdapter shown in a vertical list, and wires the buttons. No reports an empty list,
 * Yes reports the choices whose isSelected is set, and each does so before dismissing.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.MultiChoiceAdapter
import com.drareren.startechup.key4lead.components.models.Choice
import java.util.Arrays

class EmailDialogFragment : BaseDialogFragment() {
    private var onDialogResult: ((List<Choice>) -> Unit)? = null

    companion object {
        private const val TITLE = "title"
        private const val CHOICES = "choices"

        fun getInstance(title: String, choices: Array<Choice>): EmailDialogFragment {
            val fragment = EmailDialogFragment()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putParcelableArray(CHOICES, choices)
            fragment.arguments = bundle
            return fragment
        }
    }


    fun onDialogResult(listener: (List<Choice>) -> Unit) {
        onDialogResult = listener
    }

    override fun getContentView(): Int
        = R.layout.dialog_fragment_email
    override fun getDialogTag(): String
        = "email_dialog"

    override fun onViewCreated(view: View) {
        val title = arguments?.getString(TITLE) ?: ""
        // getParcelableArray returns Parcelable[], so copying into an Array<Choice> gives the
        // adapter typed items; missing arguments give an empty array.
        val choices = arguments?.getParcelableArray(CHOICES)
            ?.run { Arrays.copyOf(this, size, Array<Choice>::class.java) } ?: arrayOf()

        val adapter = MultiChoiceAdapter(choices.toMutableList())
        view.findViewById<RecyclerView>(R.id.recycleViewEmailItems).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recycleViewEmailItems).adapter = adapter
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        view.findViewById<Button>(R.id.buttonNo).setOnClickListener {
            onDialogResult?.invoke(listOf())
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.buttonYes).setOnClickListener {
            // Selection is read from the adapter's list at the moment Yes is tapped.
            onDialogResult?.invoke(adapter.getChoices().filter { it.isSelected })
            dialog.dismiss()
        }
    }
}
