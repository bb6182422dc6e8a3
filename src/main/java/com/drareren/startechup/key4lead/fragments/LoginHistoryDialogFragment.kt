/*
 * Lists saved logins in a three-column grid and passes the tapped entry to a callback. The list
 * arrives as a parcelable ArrayList in the arguments, so instances should come from getInstance.
 * onCreate restores the list, onViewCreated gives it and the callback to a LoginHistoryAdapter in
 * grid mode, and the close button dismisses without reporting a selection.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.LoginHistoryAdapter
import com.drareren.startechup.key4lead.repository.database.entities.Login

class LoginHistoryDialogFragment : BaseDialogFragment() {

    companion object {
        private const val HISTORY_LIST = "history_list"
        fun getInstance(list: ArrayList<Login>): LoginHistoryDialogFragment {
            val dialog = LoginHistoryDialogFragment()
            val bundle = Bundle().apply {
                putParcelableArrayList(HISTORY_LIST, list)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * This is assigned only in onCreate when the arguments contain HISTORY_LIST. Without it,
     * reading the list in onViewCreated throws.
     */
    private lateinit var list: ArrayList<Login>
    private var onItemSelected: ((Login) -> Unit)? = null

    override fun getContentView(): Int = R.layout.dialog_fragment_login_history

    override fun getDialogTag(): String = "history_dialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(HISTORY_LIST)) {
                it.getParcelableArrayList<Login>(HISTORY_LIST)?.let {
                    list = it
                }
            }
        }
    }

    override fun onViewCreated(view: View) {
        view.findViewById<Button>(R.id.buttonClose).setOnClickListener {
            dismiss()
        }

        val adapter = LoginHistoryAdapter(list, LoginHistoryAdapter.ViewType.GRID)
        // The listener is handed over once, when the view is built, so onItemSelectedListener must
        // be called before the dialog is shown. A null value is passed through as is.
        adapter.setOnItemSelectListener(onItemSelected)
        view.findViewById<RecyclerView>(R.id.recycleViewHistory).adapter = adapter
        // The column count here, three, should match the GRID layout chosen for the adapter.
        view.findViewById<RecyclerView>(R.id.recycleViewHistory).layoutManager =
            GridLayoutManager(context, 3)
    }

    fun onItemSelectedListener(listener: (Login) -> Unit) {
        onItemSelected = listener
    }
}
