/*
 * Binds a text question whose answer can be typed, plus a scan button that only calls the callback
 * the caller registered. Through the TextWatcher, every edit publishes the current text as the
 * answer. Rebinding restores the previous answer into the field, and that restore publishes it
 * again.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

class ScanAnswerViewHolder(view: View): QuestionBaseViewHolder(view), TextWatcher {
    private val textViewQuestion: TextView = view.findViewById(R.id.textViewQuestion)
    private val editTextAnswer: EditText = view.findViewById(R.id.editTextAnswer)
    private val buttonScan: Button = view.findViewById(R.id.buttonScan)

    private var onScanAnswer: (() -> Unit)? = null

    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        super.setupView(question, previousAnswer, listener)

        textViewQuestion.text = question.title

        // The watcher is attached before setText, so restoring the previous answer goes through
        // afterTextChanged and publishes it again. It is removed first so a rebind keeps a single
        // watcher.
        editTextAnswer.removeTextChangedListener(this)
        editTextAnswer.addTextChangedListener(this)
        editTextAnswer.setText(getAnswer(previousAnswer))

        buttonScan.setOnClickListener { onScanAnswer?.invoke() }
    }

    /**
     * Only String values are restored. A previous answer holding a number or any other type shows
     * an empty field.
     */
    private fun getAnswer(previousAnswer: Any?): String {
        return when (previousAnswer) {
            null -> ""
            is Answer -> previousAnswer.value as? String ?: ""
            is LeadAnswer -> previousAnswer.answerValue as? String ?: ""
            is SurveyAnswer -> previousAnswer.answerValue as? String ?: ""
            else -> ""
        }
    }

    /**
     * The callback is stored and read when the button is tapped, so it can be set before or after
     * setupView.
     */
    fun onScanAnswer(callback: () -> Unit) {
        onScanAnswer = callback
    }

    /* -- TextWatcher -- */
    override fun afterTextChanged(editable: Editable?) {
        // Empty text is published as null, which clears the answer. For example, "" publishes null
        // and "A12" publishes "A12".
        val answer = if (editable.toString().isEmpty()) null
        else editable.toString()

        publishAnswer(answer)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // no call backs
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // no call backs
    }
}
