/*
 * Binds a multiple-choice question whose picks are kept as an array of choice ids, plus optional
 * free text typed in an others field. setupView restores both from a previous answer. It then
 * either shows a button that hands the choices to the callback set by onChoiceDialog, or lists
 * them in a two-column grid whose adapter reports selections. Selection changes and text edits
 * both publish the ids together with the others text, or null when neither holds anything.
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
import com.drareren.startechup.key4lead.adapters.MultiChoiceAdapter
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

class MultiChoiceViewHolder(view: View) : QuestionBaseViewHolder(view), TextWatcher {
    private val textViewQuestion: TextView = view.findViewById(R.id.textViewQuestion)
    private val editTextOthers: EditText = view.findViewById(R.id.editTextOthers)
    private val buttonChoice: Button = view.findViewById(R.id.buttonChoice)
    private val recycleViewChoices: RecyclerView = view.findViewById(R.id.recycleViewChoices)

    /**
     * Ids of the currently picked choices, replaced whole on each bind and on each adapter
     * selection.
     */
    private var selectedAnswer = arrayOf<Int>()
    private var others: String? = ""

    private var onShowChoicesDialog: ((List<Choice>) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs on every text change, including the setText in setupView, so restoring an answer
     * publishes it once more.
     */
    override fun afterTextChanged(editable: Editable?) {
        others = editable?.toString()
        if (selectedAnswer.isEmpty() && others.isNullOrEmpty()) {
            publishAnswer(null)
            return
        }
        publishAnswer(selectedAnswer, others)
    }


    override fun setupView(
        question: Question,
        previousAnswer: Any?,
        listener: OnAnswerListener
    ) {
        super.setupView(question, previousAnswer, listener)
        val selected = getAnswer(previousAnswer).toMutableList()
        // The holder may have served another question, so the choices and others text start from
        // this question's answer, and a rebind keeps a single watcher.
        selectedAnswer = selected.toTypedArray()
        others = getOthers(previousAnswer)
        editTextOthers.removeTextChangedListener(this)
        if (question.allowOther) {
            editTextOthers.addTextChangedListener(this)
            // When allowOther is false, others still takes the stored text, so it is published
            // alongside picked ids even though the field is hidden.
            editTextOthers.setText(getOthers(previousAnswer))
        }

        editTextOthers.beVisible(question.allowOther)

        textViewQuestion.text = question.title
        // Each entity choice becomes a model Choice, marked selected when its id is among the
        // restored ids; null choices give an empty list.
        val choices = question.choices?.map {
            Choice(it.choiceId, it.label).apply {
                this.isSelected = selected.contains(it.choiceId)
            }
        }?.toMutableList() ?: mutableListOf()

        buttonChoice.beVisible(hasMaxChoiceSize)
        recycleViewChoices.beVisible(!hasMaxChoiceSize)

        if (hasMaxChoiceSize) {
            // The click listener captures this bind's choices list, so the dialog gets the
            // selection state built here.
            buttonChoice.setOnClickListener {
                onShowChoicesDialog?.invoke(choices)
            }
        } else {
            val adapter = MultiChoiceAdapter(choices)
            recycleViewChoices.adapter = adapter
            recycleViewChoices.layoutManager = GridLayoutManager(itemView.context, 2)
            adapter.setOnSelectListener {
                // The ids from the adapter's list replace the old array rather than being merged;
                // for example, items with ids 2 and 5 give [2, 5].
                selectedAnswer = if (it.isEmpty()) {
                    arrayOf()
                } else {
                    it.map { select ->
                        select.id
                    }.toTypedArray()
                }

                if (selectedAnswer.isEmpty() && others.isNullOrEmpty()) {
                    publishAnswer(null)
                    return@setOnSelectListener
                }

                publishAnswer(selectedAnswer, others)
            }
        }
    }

    /**
     * Accepts the stored value as either an Array or a List; anything else, or null, yields an
     * empty list.
     */
    private fun getAnswer(previousAnswer: Any?): MutableList<Int> {
        val list = when (previousAnswer) {
            null -> emptyList()
            is Answer -> {
                (previousAnswer.value as? Array<*>)?.toList() ?: previousAnswer.value as? List<*>
            }
            is LeadAnswer -> {
                (previousAnswer.answerValue as? Array<*>)?.toList() ?: previousAnswer.answerValue as? List<*>
            }
            is SurveyAnswer -> {
                (previousAnswer.answerValue as? Array<*>)?.toList() ?: previousAnswer.answerValue as? List<*>
            }
            else -> {
                emptyList()
            }
        } ?: emptyList<Int>()

        // Elements must be Int or Double; a Double is truncated, so [2.0, 5.0] becomes [2, 5], and
        // any other type fails the Int cast.
        return list.map {
            when (it) {
                is Double -> {
                    it.toInt()
                }
                else -> {
                    it
                }
            }
        }.map {
            it as Int
        }.toMutableList()
    }

    /**
     * Reads the others text from whichever answer type is given and turns null into an empty
     * string.
     */
    private fun getOthers(previousAnswer: Any?): String {
        return when (previousAnswer) {
            null -> {
                ""
            }
            is Answer -> {
                previousAnswer.others
            }
            is LeadAnswer -> {
                previousAnswer.others
            }
            is SurveyAnswer -> {
                previousAnswer.others
            }
            else -> {
                ""
            }
        } ?: ""
    }


    /**
     * Stores the callback that the choice button calls; until it is set, tapping the button does
     * nothing.
     */
    fun onChoiceDialog(callback: (choices: List<Choice>) -> Unit) {
        onShowChoicesDialog = callback
    }
}
