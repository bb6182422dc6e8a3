/*
 * Shows a list of Question fields as form rows in a RecyclerView and collects their answers into
 * answerMap, keyed by question id and shared with the caller. Each field's type picks a view
 * holder, and the form type picks between lead and survey layouts. View holders report edits
 * through onAnswerSet, which stores a LeadAnswer or a SurveyAnswer. Choice dialogs, QR scans and
 * photo capture are handed to listeners the caller sets. For photos, pendingQuestionForResult
 * remembers the row, so the caller can later pass the result to assignFileAnswer, which stores the
 * file and refreshes that row.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.viewHolders.LeadRatingViewHolder
import com.drareren.startechup.key4lead.adapters.viewHolders.MultiChoiceViewHolder
import com.drareren.startechup.key4lead.adapters.viewHolders.PhotoViewHolder
import com.drareren.startechup.key4lead.adapters.viewHolders.ScanAnswerViewHolder
import com.drareren.startechup.key4lead.adapters.viewHolders.SingleChoiceViewHolder
import com.drareren.startechup.key4lead.adapters.viewHolders.TextAreaViewHolder
import com.drareren.startechup.key4lead.adapters.viewHolders.TextInputViewHolder
import com.drareren.startechup.key4lead.components.FieldType
import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Question

/**
 * TODO Important!
 * Any dynamic field will always have ONLY 1 answer at a time!
 * */
class FormAdapter(
    private val formType: FormType,
    private val fields: List<Question>,
    val answerMap: MutableMap<Int, Any>,
    val fileAnswerMap: MutableMap<Int, FileAnswer> = mutableMapOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    OnAnswerListener {

    /**
     * Both stay null until setTakePhotoListener or setSelectPhotoListener is called. While null, a
     * photo tap still sets pendingQuestionForResult but nothing else happens.
     */
    private var onTakePhoto: (() -> Unit)? = null
    private var onSelectPhoto: (() -> Unit)? = null

    /**
     * Meta object, use to track the Position and Question Id of Field that is either Taking a picture or selecting a picture
     **/
    var pendingQuestionForResult: Pair<Int, Question>? = null

    /**
     * Each row gets its own view type, so RecyclerView keeps a separate pool per row and never
     * reuses one row's holder for another. onCreateViewHolder relies on this and reads the view
     * type back as an index into fields.
     */
    override fun getItemViewType(position: Int): Int {
        //Return the position instead of object's viewType
        return position
    }

    /**
     * The parameter named position actually holds the view type, which equals the row index
     * because of getItemViewType.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        position: Int,
        ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The Question's type is compared with the raw FieldType values. In every branch, formType
        // decides whether the lead or the survey layout is inflated.
        return when (fields[position].type) {
            FieldType.TEXT.value -> {
                TextInputViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_text_input_lead
                                } else {
                                    R.layout.row_text_input_survey
                                },
                                parent,
                                false
                            )
                )
            }
            // TEXT_B uses the same holder and the same layouts as TEXT.
            FieldType.TEXT_B.value ->
                TextInputViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_text_input_lead
                                } else {
                                    R.layout.row_text_input_survey
                                },
                                parent,
                                false
                            )
                )
            // TextAreaViewHolder is the only holder that is also given formType.
            FieldType.TEXT_AREA.value ->
                TextAreaViewHolder(
                    inflater
                            .inflate(
                                    if (formType == FormType.LEAD) {
                                        R.layout.row_text_area_lead
                                    } else {
                                        R.layout.row_text_area_survey
                                    },
                                parent,
                                false
                            ),
                    formType
                )
            FieldType.LEAD_RATING.value -> {
                LeadRatingViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_rating_lead
                                } else {
                                    R.layout.row_rating_survey
                                },
                                parent,
                                false
                            )
                )
            }
            FieldType.RADIO_LIST.value -> {
                SingleChoiceViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_choices_lead
                                } else {
                                    R.layout.row_choices_survey
                                },
                                parent,
                                false
                            )
                )
            }
            // CHECKBOX uses the same choice layouts as RADIO_LIST but a multi-choice holder.
            FieldType.CHECKBOX.value -> {
                MultiChoiceViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_choices_lead
                                } else {
                                    R.layout.row_choices_survey
                                },
                                parent,
                                false
                            )
                )
            }
            FieldType.QR_CODE.value -> {
                ScanAnswerViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_question_scan_lead
                                } else {
                                    R.layout.row_question_scan_survey
                                },
                                parent,
                                false
                            )
                )
            }
            FieldType.PHOTO.value -> {
                PhotoViewHolder(
                    inflater
                            .inflate(
                                if (formType == FormType.LEAD) {
                                    R.layout.row_question_photo_lead
                                } else {
                                    R.layout.row_question_photo_survey
                                },
                                parent,
                                false
                            )
                )
            }
            //Never use here cause unsafe but here to prevent compile error
            else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
        }
    }

    /**
     * There is one row per Question, in list order.
     */
    override fun getItemCount(): Int = fields.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        //TODO validate the field data if corresponds to the ViewHolder
        val field = fields[position]
        // This is null for a question that has no answer yet, and it is passed to the holder as
        // is.
        val answer = answerMap[field.questionId]
        // The branch is chosen by the holder's runtime class. A holder from the fallback branch
        // matches no case, so nothing is bound to it.
        when (holder) {
            is TextInputViewHolder -> {
                holder.setupView(field, answer, this)
            }
            is TextAreaViewHolder -> {
                holder.setupView(field, answer, this)
            }
            is LeadRatingViewHolder -> {
                holder.setupView(field, answer, this)
            }
            is SingleChoiceViewHolder -> {
                holder.setupView(field, answer, this)
                // The lambda reads choicesListener only when the dialog is requested, so a
                // listener set after binding still receives the request. The position and field
                // captured at bind time are forwarded with the choices.
                holder.onChoiceDialog {
                    choicesListener?.invoke(position, field, it)
                }
            }
            is MultiChoiceViewHolder -> {
                holder.setupView(field, answer, this)
                holder.onChoiceDialog {
                    choicesListener?.invoke(position, field, it)
                }
            }
            is ScanAnswerViewHolder -> {
                holder.setupView(field, answer, this)
                holder.onScanAnswer {
                    // The scan listener gets only the row position and the question id. Any
                    // scanned value has to come back through assignAnswer.
                    scanAnswerListener?.invoke(position, field.questionId)
                }
            }
            is PhotoViewHolder -> {
                // Photo rows bind from fileAnswerMap, not answerMap, because they need the stored
                // file.
                holder.setupView(field, fileAnswerMap[field.questionId], this)
                holder.takePhotoCallback {
                    // This is set before the callback runs, so the pending row is already known
                    // when the photo result arrives. Each tap replaces it, so only the most recent
                    // request is kept.
                    pendingQuestionForResult = Pair(position, field)
                    onTakePhoto?.invoke()
                }
                holder.selectPhotoCallback {
                    pendingQuestionForResult = Pair(position, field)
                    onSelectPhoto?.invoke()
                }
            }
        }

    }

    //========================================================================= Interface Methods
    override fun onAnswerSet(questionId: Int, answer: Answer?) {
        // View holders call this because the adapter passes itself to them as their
        // OnAnswerListener.
        assignAnswer(questionId, answer)
    }
    //========================================================================= Interface Methods

    //========================================================================= CallBacks
    private var choicesListener: ((Int, Question, List<Choice>) -> Unit)? = null
    /**
     * Both listeners stay null until their setters are called. While null, choice and scan taps do
     * nothing.
     */
    private var scanAnswerListener: ((Int, Int) -> Unit)? = null
    //========================================================================= CallBacks

    //========================================================================= FileAnswers

    fun assignAnswer(questionId: Int, answer: Answer?) {
        // A null answer removes the key, so a cleared field disappears from answerMap instead of
        // keeping a null entry.
        if (answer != null)
            when (formType) {
                FormType.LEAD -> {
                    // The lead form copies the field's fieldCode into the answer. If no Question
                    // has this id, the fallback value is used instead.
                    val field = fields.firstOrNull{ it.questionId == questionId}
                    // Inside with(answer), type, value and others are read from the answer, but
                    // the map key is the questionId argument. For example, assignAnswer(7, a)
                    // stores the result under key 7.
                    answerMap[questionId] = with(answer) {
                        LeadAnswer(answer.questionId, type, value, field?.fieldCode ?: "", others)
                    }
                }
                // Survey answers carry no field code. They are rebuilt from the same answer
                // properties.
                FormType.SURVEY -> answerMap[questionId] = with(answer) {
                    SurveyAnswer(answer.questionId, type, value, others)
                }
            }
        else answerMap.remove(questionId)
    }

    /**
     * The position is used only for the refresh. Both maps are keyed by file.questionId.
     */
    fun assignFileAnswer(position: Int, file: FileAnswer) {
        // A new file replaces any earlier file for the same question, which keeps one answer per
        // field.
        fileAnswerMap[file.questionId] = file
        // The file name is also recorded as a STRING answer in answerMap.
        assignAnswer(
            file.questionId,
            Answer(
                type = ValueType.STRING.value,
                value = file.fileName,
                questionId = file.questionId
            )
        )
        // Rebinding the row lets PhotoViewHolder read the new file from fileAnswerMap.
        notifyItemChanged(position)
    }

    //========================================================================= FileAnswers

    //========================================================================= Public accessors

    fun setAnswerScanListener(listener: (Int, Int) -> Unit) {
        // The scan callback reads this field only when a scan is requested, so it can be set
        // before or after binding.
        scanAnswerListener = listener
    }

    fun setChoicesListener(listener: (Int, Question, List<Choice>) -> Unit) {
        // Like the scan listener, this is read only when a choice dialog is requested.
        choicesListener = listener
    }

    fun setTakePhotoListener(callback: () -> Unit) {
        // This is called after pendingQuestionForResult has been set for the tapped photo row.
        onTakePhoto = callback
    }

    fun setSelectPhotoListener(callback: () -> Unit) {
        // The select-photo path sets the same pending pair as the take-photo path, so
        // assignFileAnswer works the same way for both.
        onSelectPhoto = callback
    }
    //========================================================================= Public accessors
}
