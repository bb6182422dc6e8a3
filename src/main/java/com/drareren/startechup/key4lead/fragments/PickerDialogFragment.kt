/*
 * Shows a titled list of strings and reports which entry the user picks. Callers build it through
 * Builder, which copies the title, items and both listeners into a new instance. It also takes the
 * fragment manager from the context, which must be an AppCompatActivity. show() then displays the
 * dialog through that stored manager. In onViewCreated a StringListAdapter shows the items. A pick
 * passes the adapter's Int to the select listener and then dismisses. The close button calls the
 * dismiss listener and then dismisses.
 */
package com.drareren.startechup.key4lead.fragments

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.StringListAdapter

class PickerDialogFragment : BaseDialogFragment() {
    private var title: String = ""
    private var items: List<String> = listOf()
    private var onSelect: ((Int) -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    /**
     * Set only by Builder.create; an instance made any other way has none, and show() then does
     * nothing.
     */
    private var fManager: FragmentManager? = null

    override fun getContentView(): Int {
        return R.layout.dialog_fragment_picker
    }

    override fun getDialogTag(): String {
        return "picker_dialog"
    }

    override fun onViewCreated(view: View) {
        // With setTitle never called, the title stays empty and its view is set to GONE.
        view.findViewById<TextView>(R.id.textViewTitle).visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        val adapter = StringListAdapter(items)
        // Choosing an item dismisses the dialog without calling onDismiss, so the two listeners
        // never both fire for one interaction.
        adapter.setOnSelectListener {
            this.onSelect?.invoke(it)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.recycleViewPicker).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recycleViewPicker).adapter = adapter
        // Only this button calls onDismiss; this class does not override onDismiss, so other ways
        // of closing the dialog skip it.
        view.findViewById<Button>(R.id.buttonClose).setOnClickListener {
            this.onDismiss?.invoke()
            dismiss()
        }
    }

    fun show() {
        fManager?.run {
            this@PickerDialogFragment.show(this)
        }
    }

    /**
     * Each setter returns the builder so calls can be chained, and fields left unset keep an empty
     * title, an empty list or no listener.
     */
    class Builder(val context: Context) {
        private var title: String = ""
        private var items: List<String> = listOf()
        private var onSelect: ((Int) -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setItems(items: List<String>): Builder {
            this.items = items
            return this
        }

        fun setPickerListener(listener: ((Int) -> Unit)): Builder {
            this.onSelect = listener
            return this
        }

        fun setDismissListener(listener: (() -> Unit)): Builder {
            this.onDismiss = listener
            return this
        }

        fun create(): PickerDialogFragment {
            val instance = PickerDialogFragment()
            instance.title = this.title
            instance.items = this.items
            instance.onSelect = this.onSelect
            instance.onDismiss = this.onDismiss
            // A context that is not an AppCompatActivity makes this cast throw, so the builder
            // needs an activity context.
            instance.fManager = (context as AppCompatActivity).supportFragmentManager
            return instance
        }
    }
}
