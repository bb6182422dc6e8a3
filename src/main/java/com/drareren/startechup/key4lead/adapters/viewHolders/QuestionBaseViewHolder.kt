/*
 * The base for question rows: setupView stores the question, the previous answer and the listener,
 * and subclasses call publishAnswer to report what the user entered. publishAnswer wraps the value
 * in an Answer with a type tag and passes it to the listener under the question's id. setupView
 * must run before publishAnswer, because the lateinit fields throw if they are read before they
 * are set.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.support.v7.widget.RecyclerView
import android.view.View
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

abstract class QuestionBaseViewHolder(view: View): RecyclerView.ViewHolder(view) {
    private lateinit var question: Question
    private lateinit var onAnswerListener: OnAnswerListener
    private var previousAnswer: Any? = null

    /**
     * This is true when the question has at least Choice.MAX_CHOICES choices. A question with null
     * choices leaves the value from the previous bind unchanged.
     */
    var hasMaxChoiceSize: Boolean = false

    open fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        this.question = question
        this.previousAnswer = previousAnswer
        onAnswerListener = listener

        question.choices?.let {
            hasMaxChoiceSize = it.size >= Choice.MAX_CHOICES
        }
    }

    fun publishAnswer(value: Any?, others: String? = null) {
        val questionId = question.questionId
        // A null value is reported as a null answer, which tells the listener the question has no
        // answer.
        val answer = value?.let { constructAnswer(questionId, it, others) }
        onAnswerListener.onAnswerSet(questionId, answer)
    }

    private fun constructAnswer(questionId: Int, value: Any, others: String?): Answer {
        // Examples: 3 becomes NUMBER, "abc" becomes STRING and an array becomes ARRAY. Any other
        // type, such as a List or a Double, also falls back to STRING.
        val valueType = when (value) {
            is String -> ValueType.STRING
            is Array<*> -> ValueType.ARRAY
            is Int -> ValueType.NUMBER
            else -> ValueType.STRING
        }

        return Answer(
            questionId = questionId,
            type = valueType.value,
            value = value,
            others = others
        )
    }
}
