/*
 * Binds a single-choice question that can also have a free "others" text. The choices are copied
 * into new Choice objects, and the one whose id matches the previous answer is marked selected.
 * With many choices, a button hands that list to a dialog callback. Otherwise a two-column grid
 * with SingleChoiceAdapter shows them inline. selectedAnswer and others are shared by the
 * adapter's select listener and the text watcher. Each of them combines both values into one
 * publish, and when nothing is selected and the text is empty, the answer is cleared with null.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.SingleChoiceAdapter
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

class SingleChoiceViewHolder(view: View): QuestionBaseViewHolder(view), TextWatcher {
    private val textViewQuestion: TextView = view.findViewById(R.id.textViewQuestion)
    private val editTextOthers: EditText = view.findViewById(R.id.editTextOthers)
    private val buttonChoice: Button = view.findViewById(R.id.buttonChoice)
    private val recycleViewChoices: RecyclerView = view.findViewById(R.id.recycleViewChoices)

    private var onShowChoicesDialog:((List<Choice>) -> Unit)?  = null

    /**
     * -1 means no choice is selected. defaultAnswer holds that same -1 and is never changed, so
     * comparing against it tests for "nothing selected".
     */
    private var selectedAnswer: Int = -1
    private var defaultAnswer: Int = -1
    private var others: String = ""

    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        super.setupView(question, previousAnswer, listener)
        // The holder may have served another question, so the choice and others text start from
        // this question's answer.
        selectedAnswer = getAnswerValue(previousAnswer)
        others = getOthers(previousAnswer)

        // The watcher comes before setText, so restoring the others text runs afterTextChanged and
        // publishes. It is removed first so a rebind keeps a single watcher.
        editTextOthers.removeTextChangedListener(this)
        // The watcher is attached only when others are allowed. Otherwise the field is hidden, and
        // its text is left as it is.
        if (question.allowOther) {
            editTextOthers.addTextChangedListener(this)
            editTextOthers.setText(getOthers(previousAnswer))
        }
        editTextOthers.beVisible(question.allowOther)
        textViewQuestion.text = question.title

        // Each choice is copied, and a copy is marked selected when its id matches the previous
        // answer's choice id.
        val choices = question.choices?.asSequence()?.map { choice ->
            Choice(choice.choiceId, choice.label).also {
                if (choice.choiceId == getAnswerValue(previousAnswer)){
                    it.isSelected = true
                }
            }
        }?.toMutableList() ?: mutableListOf()

        buttonChoice.beVisible(hasMaxChoiceSize)
        recycleViewChoices.beVisible(!hasMaxChoiceSize)

        // In dialog mode this holder's selectedAnswer is not changed by the dialog. The dialog
        // receives the copied list with its selection flags.
        if (hasMaxChoiceSize){
            buttonChoice.setOnClickListener {
                onShowChoicesDialog?.invoke(choices)
            }
        } else {
            val adapter = SingleChoiceAdapter(choices)
            recycleViewChoices.adapter = adapter
            recycleViewChoices.layoutManager = GridLayoutManager(itemView.context, 2)

            adapter.setOnSelectListener {
                // A deselect passes null, which sets the selection back to -1.
                selectedAnswer = it?.id ?: defaultAnswer
                // Example: deselecting with empty others publishes null, while deselecting with
                // others "x" publishes -1 with "x".
                if (selectedAnswer == defaultAnswer && others.isEmpty()) {
                    publishAnswer(null)
                } else {
                    publishAnswer(selectedAnswer, others)
                }
            }
        }
    }

    /**
     * Number values are converted to Int. A Double such as 3.0 becomes 3. Any other type,
     * including a null Answer value, makes the final cast throw.
     */
    private fun getAnswerValue(previousAnswer: Any?): Int {
        val value = when (previousAnswer) {
            null -> defaultAnswer
            is Answer -> previousAnswer.value
            is LeadAnswer -> previousAnswer.answerValue ?: defaultAnswer
            is SurveyAnswer -> previousAnswer.answerValue ?: defaultAnswer
            else -> defaultAnswer
        }

        return when (value) {
            is Int -> value
            is Double -> value.toInt()
            else -> value as Int
        }
    }

    /**
     * The others text comes from the answer's others, stored beside the choice id.
     */
    private fun getOthers(previousAnswer: Any?): String {
        return when (previousAnswer) {
            null -> ""
            is Answer -> previousAnswer.others ?: ""
            is LeadAnswer -> previousAnswer.others ?: ""
            is SurveyAnswer -> previousAnswer.others ?: ""
            else -> ""
        }
    }

    /**
     * The callback is stored and read when the button is tapped.
     */
    fun onChoiceDialog(callback: ((List<Choice>) -> Unit)) {
        onShowChoicesDialog = callback
    }

    /* Text Watcher */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // no callbacks
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // no callbacks
    }

    /**
     * Example: with choice 5 selected, typing "red" publishes 5 with "red". With no choice
     * selected, clearing the text publishes null.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (editable != null) {
            others = editable.toString()

            if (selectedAnswer == defaultAnswer && others.isEmpty()) {
                publishAnswer(null)
            } else {
                publishAnswer(selectedAnswer, others)
            }
        }
    }
}
