/*
 * Shows a list of choices as toggle buttons where any number can be on at once, and writes each
 * button's state back into the Choice objects' isSelected flags. After every tap, the registered
 * listener receives all currently selected choices in list order.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ToggleButton
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.Choice

class MultiChoiceAdapter(private var choices: MutableList<Choice>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onSelectListener: ((List<Choice>) -> Unit)? = null

    fun getChoices(): MutableList<Choice> {
        return choices
    }

    fun setChoices(choices: MutableList<Choice>) {
        this.choices = choices
    }

    fun setOnSelectListener(listener: (List<Choice>) -> Unit) {
        onSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_multi_choice, parent, false)
        ) {

        }
    }

    override fun getItemCount(): Int {
        return choices.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val choice = choices[position]
        val buttonChoice: ToggleButton = holder.itemView.findViewById(R.id.buttonChoice)
        // The label is set as the plain, on and off text so the ToggleButton shows the same label
        // whether it is checked or not.
        buttonChoice.text = choice.label
        buttonChoice.textOn = choice.label
        buttonChoice.textOff = choice.label
        buttonChoice.isChecked = choices[position].isSelected

        buttonChoice.setOnClickListener {

            // The tapped choice is changed in place, so anyone holding the list from getChoices
            // sees the new flag.
            getChoices()[position].isSelected = buttonChoice.isChecked

            // With choices A, B and C and only A selected, tapping C passes [A, C].
            onSelectListener?.invoke(getChoices().filter { it.isSelected })

        }
    }
}
