/*
 * Binds a free-text question to an editable field and reports each edit to the answer listener.
 * setupView clears the field, re-attaches the holder as its own text watcher, restores any
 * previous answer and then sets the input mode from the question's input type. Date and country
 * questions make the field tap-only and open a picker. The picker writes its choice back with
 * setText, so every route into the field, whether typing, restoring or picking, reaches the
 * listener through afterTextChanged.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.app.DatePickerDialog
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.FieldInputType
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.fragments.PickerDialogFragment
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.Question

import java.util.Calendar
import java.util.Locale

/**
 * The holder is its own TextWatcher, so adding and removing `this` is enough to control whether
 * field changes are published.
 */
class TextInputViewHolder(view: View) : QuestionBaseViewHolder(view), TextWatcher {

    private var textInputLayout: TextInputLayout? = view.findViewById(R.id.textInputLayout)
    private var textViewQuestionTitle: TextView? = view.findViewById(R.id.textViewQuestion)
    private var editTextAnswer: EditText = view.findViewById(R.id.editTextInput)

    override fun afterTextChanged(editable: Editable?) {


        editable.toString().let { answerValue ->
            when (answerValue.isEmpty()) {
                // An emptied field is published as null rather than an empty string, so clearing
                // the text reads as no answer.
                true -> publishAnswer(null)
                else -> publishAnswer(answerValue)
            }
        }
    }

    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {

        super.setupView(question, previousAnswer, listener)
        textViewQuestionTitle?.text = question.title
        textInputLayout?.hint = question.title

        // Attached before the previous answer is restored, so that setText republishes the stored
        // value through afterTextChanged. It is removed first so a rebind keeps a single watcher,
        // and the text of the question the holder served before is cleared while it is off.
        editTextAnswer.removeTextChangedListener(this)
        editTextAnswer.setText("")
        editTextAnswer.addTextChangedListener(this)


        // The casts assume the stored answer value is a String; any other value type would throw
        // here.
        previousAnswer?.let { answer ->

            val textValue = when (answer) {

                is Answer -> answer.value as String

                is LeadAnswer -> answer.answerValue as String

                is SurveyAnswer -> answer.answerValue as String

                else -> ""
            }

            editTextAnswer.setText(textValue)
        }


        // The field starts as typable plain text with no picker; these five input types change it.
        editTextAnswer.inputType = InputType.TYPE_CLASS_TEXT
        // A recycled holder may still have the click listener and focus settings from a date or
        // country binding, so these are reset before the question's own type is applied.
        editTextAnswer.isFocusableInTouchMode = true
        editTextAnswer.setOnClickListener(null)
        when (question.inputType) {
            FieldInputType.DATE.value -> {
                // A non-focusable field does not raise the keyboard, so a tap reaches the click
                // listener and opens the picker instead.
                editTextAnswer.isFocusable = false
                editTextAnswer.setOnClickListener {
                    // The current text is passed along so the picker opens on the date already
                    // entered.
                    showDatePicker(editTextAnswer.text.toString())
                }
            }
            FieldInputType.NUMBER.value -> {
                editTextAnswer.inputType = InputType.TYPE_CLASS_NUMBER
                editTextAnswer.isFocusable = true
            }
            FieldInputType.PHONE_NUMBER.value -> {
                editTextAnswer.isFocusable = true
                editTextAnswer.inputType = InputType.TYPE_CLASS_PHONE
            }
            FieldInputType.COUNTRY.value -> {
                editTextAnswer.isFocusable = false
                editTextAnswer.setOnClickListener {
                    showCountries()
                }
            }
            FieldInputType.EMAIL.value -> {
                editTextAnswer.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                editTextAnswer.isFocusable = true
            }
        }
    }

    private fun showCountries() {
        // Country names come from the default locale's display names. Sorting before distinct
        // keeps the list alphabetical, and a name shared by several locales appears once.
        val countries = Locale.getAvailableLocales()
            .map { it.displayCountry.trim() }
            .filter { it.isNotEmpty() }
            .sortedBy { it }
            .distinct()

        // The picked position indexes the same list, and setText then publishes the choice through
        // the watcher.
        PickerDialogFragment.Builder(itemView.context)
            .setTitle(itemView.context.getString(R.string.countries))
            .setItems(countries)
            .setPickerListener { position ->
                itemView.findViewById<EditText>(R.id.editTextInput).setText(countries[position])
            }
            .create().show()
    }

    private fun showDatePicker(selectedDate:String) {

        // Without a stored value, the picker opens on the current day.
        var date = Calendar.getInstance()
        var year = date.get(Calendar.YEAR)
        var month = date.get(Calendar.MONTH)
        var day = date.get(Calendar.DATE)
        // Preset the picker from a dd/MM/yyyy value when one is present
        if (selectedDate.isNotEmpty()) {
            val dateData = selectedDate.split("/")
            dateData[0].toIntOrNull()?.let { day = it }
            // Calendar months start at zero, so a middle part of 3 gives month index 2. Any part
            // that does not parse keeps today's value.
            dateData[1].toIntOrNull()?.let { month = it - 1 }
            dateData[2].toIntOrNull()?.let { year = it }
        }

        // The callback adds the month offset back and zero-pads day and month, giving the same
        // day/month/year text that this method parses.
        val datePickerDialog =
            DatePickerDialog(
                itemView.context,
                R.style.DatePickerTheme,
                DatePickerDialog.OnDateSetListener { _, myear, mmonth, mday ->
                    val formattedDate = String.format("%02d/%02d/%02d", mday, mmonth + 1, myear)
                    editTextAnswer.setText(formattedDate)
                }, year, month, day
            )
        datePickerDialog.show()

    }

    /**
     * Left empty because only the final text in afterTextChanged is published.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
