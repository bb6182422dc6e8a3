/*
 * Shows choices in a two-column grid inside a dialog and hands the picked answer to a caller's
 * listener. The argument set by getInstance picks a single-choice or multi-choice adapter; that
 * adapter's select callback overwrites answer, and only the accept button passes answer on.
 * Callers set the choices and the listener through the setters.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.MultiChoiceAdapter
import com.drareren.startechup.key4lead.adapters.SingleChoiceAdapter
import com.drareren.startechup.key4lead.components.models.Choice

class QuestionChoicesFragment : BaseDialogFragment(){

    /**
     * Called only from the accept button; cancel dismisses without calling it.
     */
    private var onAnswerSet : ((Any?) -> Unit)? = null

    private var recycleView: RecyclerView? = null

    private val choices : MutableList<Choice>  = mutableListOf()

    /**
     * Stays null until the adapter reports a selection; a multi-choice pick holds a list of ids, a
     * single-choice pick holds an id or null.
     */
    private var answer: Any? = null
    override fun getContentView() = R.layout.dialog_fragment_question_choices

    override fun onViewCreated(view: View) {

        // A missing bundle or key falls back to single choice.
        val multiChoice = arguments?.getBoolean(CHOICE_TYPE) ?: false

        val textTitle = view.findViewById<TextView>(R.id.textViewTitle)!!
        textTitle.text = getString(R.string.choices)

        val buttonCancel = view.findViewById<Button>(R.id.buttonNegative)
        buttonCancel.setOnClickListener {
            dialog.dismiss()
        }

        val buttonAccept = view.findViewById<Button>(R.id.buttonPositive)
        buttonAccept.setOnClickListener {
            onAnswerSet?.invoke(answer)
            dialog.dismiss()

        }
        adapter = if (multiChoice) {
            MultiChoiceAdapter(choices).apply {
                setOnSelectListener {
                    // Each callback replaces the whole answer, so selecting choices with ids 3 and
                    // 7 gives the list [3, 7].
                    answer = it.map { it.id }
                }
            }
        } else {
            SingleChoiceAdapter(choices).apply {
                setOnSelectListener {
                    answer = it?.id
                }
            }
        }
        recycleView = view.findViewById(R.id.recycleViewChoices)
        view.findViewById<RecyclerView>(R.id.recycleViewChoices).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recycleViewChoices).layoutManager = GridLayoutManager(context,2)
    }




    private lateinit var adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun onResume() {
        super.onResume()
        // Redraws the grid so that choices added through setChoices after the view was built also
        // appear.
        adapter.notifyDataSetChanged()
        recycleView?.requestLayout()
    }
    fun setAnswerListener(listener: (Any?) -> Unit) {
        onAnswerSet = listener
    }

    /**
     * Appends rather than replaces, so calling this twice with the same list shows each choice
     * twice; the adapter reads this same list.
     */
    fun setChoices(choices: List<Choice>) {
        this.choices.addAll(choices)
    }


    companion object {

        const val TAG = "question_choices_dialog"
        private const val CHOICE_TYPE = "choice_type"

        fun getInstance(isMultiChoice: Boolean) : QuestionChoicesFragment {
            val fragment = QuestionChoicesFragment()
            val bundle = Bundle()
            bundle.putBoolean(CHOICE_TYPE, isMultiChoice)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getDialogTag() = TAG

}
