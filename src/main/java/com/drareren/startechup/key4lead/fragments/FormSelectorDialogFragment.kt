/*
 * Shows a three-column grid of survey forms passed in through the arguments bundle, plus one
 * return button with a configurable label. Callers build it with getInstance, then register the
 * item and return callbacks and set buttonTitle before the view is created. onCreate restores the
 * list, and onViewCreated hands the list and selection callback to a FormSelectAdapter.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.FormSelectAdapter
import com.drareren.startechup.key4lead.components.models.SurveyFormItem

class FormSelectorDialogFragment : BaseDialogFragment() {

    companion object {
        private const val FORM_LIST = "history_list"
        fun getInstance(list: ArrayList<SurveyFormItem>): FormSelectorDialogFragment {
            val dialog = FormSelectorDialogFragment()
            val bundle = Bundle().apply {
                putParcelableArrayList(FORM_LIST, list)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * This is assigned only in onCreate when the arguments hold the list. An instance not made
     * through getInstance reaches onViewCreated with it uninitialized and throws there.
     */
    private lateinit var list: ArrayList<SurveyFormItem>
    private var onItemSelected: ((SurveyFormItem) -> Unit)? = null
    private var onReturnTapped : (() -> Unit)? = null
    /**
     * This is read once in onViewCreated. An empty value falls back to the return_home string, so
     * it must be set before the view is built to take effect.
     */
    var buttonTitle: String = ""

    override fun getContentView(): Int = R.layout.dialog_fragment_form_selection

    override fun getDialogTag(): String = "form_selector_dialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(FORM_LIST)) {
                it.getParcelableArrayList<SurveyFormItem>(FORM_LIST)?.let {
                    list = it
                }
            }
        }
    }

    override fun onViewCreated(view: View) {
        if (buttonTitle.isEmpty()) {
            buttonTitle = getString(R.string.return_home)
        }

        view.findViewById<Button>(R.id.buttonReturnHome).text = buttonTitle

        view.findViewById<Button>(R.id.buttonReturnHome).setOnClickListener {
            onReturnTapped?.invoke()
        }

        val adapter = FormSelectAdapter(list)
        // The callback is copied into the adapter at view creation, so onItemSelectedListener has
        // to be called before the dialog's view exists.
        adapter.onItemSelected = onItemSelected
        view.findViewById<RecyclerView>(R.id.recycleViewForms).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recycleViewForms).layoutManager =
            GridLayoutManager(context, 3)
    }

    fun onItemSelectedListener(listener: (SurveyFormItem) -> Unit) {
        onItemSelected = listener
    }

    fun setOnReturnListener(listener: (() -> Unit)) {
        onReturnTapped = listener
    }
}
