package com.drareren.startechup.key4lead.adapters.viewHolders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

class TextAreaViewHolder(view: View, private val formType: FormType) : QuestionBaseViewHolder(view), TextWatcher {

    private val textViewQuestion: TextView = view.findViewById(R.id.textViewQuestion)
    private val editText: EditText = view.findViewById(R.id.editTextInput)

    /**
     * An empty field publishes an empty string here, not null as in the single-line input.
     */
    override fun afterTextChanged(editable: Editable?) {
        publishAnswer(editable.toString())
    }

    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        super.setupView(question, previousAnswer, listener)
        textViewQuestion.hint = question.title
        // The watcher is attached before the previous answer is restored, so the setText below
        // also republishes that answer through afterTextChanged. It is removed first so a rebind
        // keeps a single watcher, and the text of the question the holder served before is
        // cleared while it is off.
        editText.removeTextChangedListener(this)
        editText.setText("")
        editText.addTextChangedListener(this)

        // With no previous answer the field stays empty; an unrecognised answer type shows as
        // empty text.
        previousAnswer?.let { answer ->

            val textValue = when (answer) {

                is Answer -> answer.value as String

                is LeadAnswer -> answer.answerValue as String

                is SurveyAnswer -> answer.answerValue as String

                else -> ""
            }

            editText.setText(textValue)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
