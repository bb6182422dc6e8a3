/*
 * Shows a question with three image buttons, hot, warm and cold, that act as a single-choice
 * rating. setupView restores the choice from a previous answer of any of three answer types,
 * comparing its string to the LeadRating values without regard to case. onClick maps a tapped
 * button's id to the same select methods. Each select method publishes the rating's value and then
 * marks only its own button as selected.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.LeadRating
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

class LeadRatingViewHolder(view: View)
    : QuestionBaseViewHolder(view), View.OnClickListener {

    private val textViewQuestion: TextView = view.findViewById(R.id.textViewQuestion)
    private val buttonHot: ImageButton = view.findViewById(R.id.radioButtonHot)
    private val buttonWarm: ImageButton = view.findViewById(R.id.radioButtonWarm)
    private val buttonCold: ImageButton = view.findViewById(R.id.radioButtonCold)

    init {
        buttonHot.setOnClickListener(this)
        buttonWarm.setOnClickListener(this)
        buttonCold.setOnClickListener(this)
    }

    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        super.setupView(question, previousAnswer, listener)
        textViewQuestion.text = question.title
        // The stored value must be a String for each of the three answer types; null or any other
        // object gives an empty string and so no selection.
        val answer: String = when (previousAnswer) {
            is Answer -> {
                previousAnswer.value as String
            }
            is LeadAnswer -> {
                previousAnswer.answerValue as String
            }
            is SurveyAnswer -> {
                previousAnswer.answerValue as String
            }
            else -> {
                ""
            }
        }
        when {
            // Restoring goes through selectHot and its siblings, so every bind with a stored
            // rating publishes that rating again.
            answer.equals(LeadRating.HOT.value, true) -> {
                selectHot()
            }
            answer.equals(LeadRating.WARM.value, true) -> {
                selectWarm()
            }
            answer.equals(LeadRating.COLD.value, true) -> {
                selectCold()
            }
            else -> {
                // With no matching rating all three buttons are cleared, since a recycled holder
                // may still show an earlier selection.
                buttonHot.isSelected = false
                buttonWarm.isSelected = false
                buttonCold.isSelected = false
            }
        }
    }

    override fun onClick(v: View?) {
        // Ids other than the three rating buttons are ignored.
        when (v?.id) {
            R.id.radioButtonHot -> {
                selectHot()
            }
            R.id.radioButtonWarm -> {
                selectWarm()
            }
            R.id.radioButtonCold -> {
                selectCold()
            }
        }
    }

    private fun selectHot() {
        publishAnswer(LeadRating.HOT.value)
        buttonHot.isSelected = true
        buttonWarm.isSelected = false
        buttonCold.isSelected = false
    }

    private fun selectWarm() {
        publishAnswer(LeadRating.WARM.value)
        buttonHot.isSelected = false
        buttonWarm.isSelected = true
        buttonCold.isSelected = false
    }

    private fun selectCold() {
        publishAnswer(LeadRating.COLD.value)
        buttonHot.isSelected = false
        buttonWarm.isSelected = false
        buttonCold.isSelected = true
    }
}
