/*
 * Shows choices as toggle buttons where at most one is on. The pick is tracked in selectedChoice
 * rather than in each Choice's isSelected flag, which is read only once, at construction. Each tap
 * reports the new pick to the listener, or null when the checked button was turned off.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ToggleButton
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.Choice

class SingleChoiceAdapter(private var choices: MutableList<Choice>):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onSelectListener: ((Choice?) -> Unit)? = null

    var selectedChoice: Choice? = null

    init {
        selectedChoice = choices.find { it.isSelected }
    }

    fun setOnSelectListener(listener: (Choice?) -> Unit) {
        onSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_single_choice, parent, false)
        ) {

        }
    }

    override fun getItemCount(): Int {
        return choices.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val choice = choices[position]
        val buttonChoice: ToggleButton = holder.itemView.findViewById(R.id.buttonChoice)
        buttonChoice.text = choice.label
        buttonChoice.textOn = choice.label
        buttonChoice.textOff = choice.label
        // Choices are compared by id, so a choice stays checked if it shares the selected choice's
        // id, even when it is a different object.
        buttonChoice.isChecked = selectedChoice?.id == choice.id

        buttonChoice.setOnClickListener {

            selectedChoice = if (buttonChoice.isChecked) choices[position] else null
            onSelectListener?.invoke(selectedChoice)

            // Every row is rebound so the previously checked button is unchecked.
            notifyDataSetChanged()
        }
    }
}
