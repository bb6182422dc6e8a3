/*
 * Binds a question to a row of radio buttons, one per choice, and shows the title only when it is
 * non-empty. setupView first lets the base holder bind, then clears the RadioGroup and refills it
 * through createRadioButton. That method styles each button, stores the choice's action in its tag
 * and routes its clicks to this holder's onClick.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.extensions.toPx
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Choice
import com.drareren.startechup.key4lead.repository.database.entities.Question

class ButtonGroupViewHolder(view: View) : QuestionBaseViewHolder(view), View.OnClickListener {
    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        super.setupView(question, previousAnswer, listener)

        val context = itemView.context
        // handle the view
        if (question.title.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewTitle).text = question.title
        } else {
            itemView.findViewById<TextView>(R.id.textViewTitle).visibility = View.GONE
        }

        val buttonGroup = itemView.findViewById<RadioGroup>(R.id.radioGroupLeadButtons)
        // The holder is reused across questions, so buttons from an earlier bind are dropped
        // before the new ones are added.
        buttonGroup.removeAllViews()


        // With null choices the bind ends here and the group stays empty, though the title has
        // already been set.
        val choices = question.choices ?: return
        choices.forEach { choice ->
            val btn = createRadioButton(choice, context)
            itemView.findViewById<RadioGroup>(R.id.radioGroupLeadButtons).addView(btn)
        }
    }


    private fun createRadioButton(choice: Choice, context: Context): RadioButton {
        val radioButton = RadioButton(context)
        radioButton.text = choice.label
        radioButton.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        val checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_button_group_add)
        // The transparent button drawable hides the standard radio circle, and the icon is drawn
        // on the left as a compound drawable instead.
        radioButton.setButtonDrawable(android.R.color.transparent)
        radioButton.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null)
        radioButton.background = context.getDrawable(R.drawable.button_group_bg)
        radioButton.textSize = 13f

        // A width of 0 with weight 1 lets the group share its space equally by weight among all
        // buttons.
        val layoutParams = RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f)
        // The same toPx result serves as margin, padding and the gap between icon and text.
        val paddingMargin = 8.toPx()
        layoutParams.setMargins(paddingMargin, paddingMargin, paddingMargin, paddingMargin)

        radioButton.compoundDrawablePadding = paddingMargin
        radioButton.setPadding(paddingMargin, paddingMargin, paddingMargin, paddingMargin)
        radioButton.layoutParams = layoutParams
        radioButton.tag = choice.action
        radioButton.setOnClickListener(this)
        return radioButton
    }

    override fun onClick(v: View?) {
    }
}
