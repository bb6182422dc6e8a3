/*
 * Shows the lead capture form for an event, fills it from a stored lead or a scanned participant,
 * and saves the result as a Lead. setupViews settles the lead id and which form version to use,
 * then loadView builds the FormAdapter and wires its scan, choice and photo callbacks. The
 * adapter's answerMap and fileAnswerMap are the shared state read by validation, the
 * unsaved-changes check and constructFinalAnswer. Photo and scanner actions pass through
 * permission requests and activity results matched by fixed request codes, while the adapter's
 * pendingQuestionForResult holds the question being answered. A valid save submits the lead,
 * offers printing when enabled, then either closes or passes the lead id to a survey form
 * selector.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.Toast
import com.google.gson.Gson
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.FormAdapter
import com.drareren.startechup.key4lead.components.FieldCode
import com.drareren.startechup.key4lead.components.FieldType
import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyFormItem
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.FileUtils
import com.drareren.startechup.key4lead.components.utils.LeadUtils
import com.drareren.startechup.key4lead.components.utils.SystemUtils
import com.drareren.startechup.key4lead.components.utils.Util
import com.drareren.startechup.key4lead.fragments.ConfirmationDialogFragment
import com.drareren.startechup.key4lead.fragments.EmailDialogFragment
import com.drareren.startechup.key4lead.fragments.FormExitDialogFragment
import com.drareren.startechup.key4lead.fragments.FormSelectorDialogFragment
import com.drareren.startechup.key4lead.fragments.FormWarningDialogFragment
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.PickerDialogFragment
import com.drareren.startechup.key4lead.fragments.QuestionChoicesFragment
import com.drareren.startechup.key4lead.fragments.ScannerDialogFragment
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Language
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.repository.database.entities.Question
import com.drareren.startechup.key4lead.repository.network.ApiInterface
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import io.realm.RealmList
import java.io.File
import java.util.Date

class LeadActivity : BasePageActivity() {

    /**
     * Form whose visible fields are shown; it may be the version stored with an earlier answer
     * rather than the event's current form, depending on selectForm.
     */
    private var leadForm: LeadForm? = null
    private var eventDb: EventDatabase? = null
    /**
     * Survey forms offered after saving, each flagged as served when the earlier lead's info
     * already lists its formId.
     */
    private var surveyForms: ArrayList<SurveyFormItem> = arrayListOf()
    /**
     * Always assigned in setupViews before any answer or file answer is built, since every
     * FileAnswer and the final Lead take this id.
     */
    private lateinit var leadId: String
    private var leadFormId: Int = -1
    private var leadLanguage: Language? = null

    private lateinit var adapter: FormAdapter
    /**
     * Lead being edited, or one built from a scanned participant; null for a brand new lead, which
     * changes the close check and the survey selector's return action.
     */
    private var previousAnswer: Lead? = null
    /**
     * Set by capturePhoto just before the camera starts and read back on request code 1266, so it
     * must survive until the camera returns.
     */
    private var capturedImagePath: File? = null

    /**
     * Created once and reused on later scans, with its result listener replaced on each call.
     */
    private var scannerDialog: ScannerDialogFragment? = null

    override fun setPageLayout() = R.layout.activity_form

    override fun setupView() {
        setupViews()
    }

    override fun onBackPressed() {
        showClosingWarning()
    }

    /**
     * Single-permission results; each request code here pairs with a requestPermission call below
     * and resumes the action that was waiting on it.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionResult(requestCode, isGranted)
        when (requestCode) {
            // read storage permission for photo selection
            1277 -> {
                if (isGranted) {
                    selectPhoto()
                } else {
                    MessageDialogFragment.getInstance().apply {
                        this.title = this@LeadActivity.getString(R.string.permission_denied_title)
                        this.message = "Storage access denied. Photo selection not possible."
                    }.show(this.supportFragmentManager)
                }
            }
            // camera permission for the scanner
            1298 -> {
                if (isGranted) {
                    // The scanner dialog was already created and given its listener in answerScan
                    // before the permission request, so showing it is enough.
                    this@LeadActivity.scannerDialog?.show(this.supportFragmentManager)
                } else {
                    MessageDialogFragment.getInstance().apply {
                        this.title = this@LeadActivity.getString(R.string.permission_denied_title)
                        this.message = this@LeadActivity.getString(R.string.scanner_permission_denied_message)
                    }.show(this.supportFragmentManager)
                }
            }
        }
    }

    /**
     * Multi-permission result for photo capture: one denied entry among storage and camera is
     * enough to block it.
     */
    override fun onPermissionResults(requestCode: Int, permissionResult: Map<String, Boolean>) {
        super.onPermissionResults(requestCode, permissionResult)
        when (requestCode) {
            // storage and camera permissions for photo capture
            1278 -> {
                if (permissionResult.containsValue(false)) {
                    MessageDialogFragment.getInstance().apply {
                        this.title = this@LeadActivity.getString(R.string.permission_denied_title)
                        this.message = "Storage or Camera access denied. Photo capture not possible."
                    }.show(this.supportFragmentManager)
                } else {
                    capturePhoto()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so a pending question keeps no answer and
        // capturedImagePath is left as set.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // photo picked from the gallery
                1265 -> {
                    // The adapter records which row asked for a file; with no pending question the
                    // picked image is dropped.
                    adapter.pendingQuestionForResult?.let { (position, question) ->
                        val path = FileUtils.getPathFromURI(applicationContext, data?.data)
                        // The stored name is the current millisecond time plus the source
                        // extension, so a picked file ending in .png becomes that number followed
                        // by .png; when the URI cannot be resolved to a path, the name has no
                        // extension and the path is stored as an empty string.
                        val fileName = if (path != null) "${Date().time}.${File(path).extension}" else "${Date().time}"
                        adapter.assignFileAnswer(position, FileAnswer(leadId, question, leadForm?.id ?: -1, path
                                ?: "", FormType.LEAD).apply { this.fileName = fileName })
                    }
                }
                // photo taken with the camera
                1266 -> {
                    // The camera wrote straight to the file prepared in capturePhoto, so its path
                    // is taken from there rather than from the result intent.
                    val path = capturedImagePath?.path
                    val fileName = capturedImagePath?.name ?: ""
                    if (path == null) {
                        Toast.makeText(this, R.string.capture_error_message, Toast.LENGTH_SHORT).show()
                        return
                    }
                    adapter.pendingQuestionForResult?.let { (position, question) ->
                        adapter.assignFileAnswer(position, FileAnswer(leadId, question, leadForm?.id
                                ?: -1, path, FormType.LEAD).apply { this.fileName = fileName })
                        // Cleared only after the file is assigned to a question.
                        capturedImagePath = null
                    }
                }
            }
        }
    }

    /**
     * Three entry cases: a participant extra starts a lead from that participant, a non-empty lead
     * id reopens a stored lead, and otherwise a new lead with a random id is started on the
     * event's current form.
     */
    private fun setupViews() {
        eventDb = repoManager.eventDb
        leadId = intent.getStringExtra(ActivityUtils.KEY_LEAD_ID) ?: ""
        intent.getParcelableExtra<ParticipantResponse>(ActivityUtils.KEY_PARTICIPANT)?.let { p ->
            leadForm = eventDb?.leadForm
            previousAnswer = p.toLead(leadForm)
            // A participant without a uuid gets a fresh random id, so saving it creates a new lead
            // instead of overwriting one.
            leadId = if (previousAnswer?.uuid.isNullOrEmpty()) {
                LeadUtils.randomId
            } else {
                previousAnswer?.uuid!!
            }
            decideForLanguage()
        } ?: run {
            if (leadId.isNotEmpty()) {
                selectForm()
            } else {
                leadForm = eventDb?.leadForm
                leadId = LeadUtils.randomId
                decideForLanguage()
            }
        }

        // loadView has already run by this point, with an empty field list when there is no form;
        // the dialog then closes the activity once dismissed.
        if (leadForm == null) {
            MessageDialogFragment.getInstance().apply {
                this.title = this@LeadActivity.getString(R.string.title_lead_form)
                this.message = this@LeadActivity.getString(R.string.message_no_lead_form)
                this.setOnDismissListener {
                    finish()
                }
            }.show(this.supportFragmentManager)
            return
        }
    }

    /**
     * Chooses between the form version stored with the lead and the event's current form, asking
     * the user through FormWarningDialogFragment only when both exist and differ by id or modified
     * date.
     */
    private fun selectForm() {
        val newForm = eventDb?.leadForm
        previousAnswer = eventDb?.getLead(leadId)
        val oldForm = previousAnswer?.getForm()
        // Set to the stored version up front, so the null check in setupViews passes while a
        // warning dialog is still waiting for an answer.
        leadForm = previousAnswer?.getForm()

        // Same form id: identical modified dates use the stored copy silently, while differing
        // dates mean the event form was edited since the answer was taken.
        if (previousAnswer?.formId == newForm?.id) {
            if (oldForm != null) {
                if (oldForm.dateModified != newForm?.dateModified) {
                    val title = getString(R.string.form_update_title)
                    val message = getString(R.string.form_update_message)
                    FormWarningDialogFragment.getInstance(title, message).apply {
                        this.setActionListener { useAnswerForm ->
                            leadForm = if (useAnswerForm) oldForm else newForm
                            decideForLanguage()
                        }
                    }.show(this.supportFragmentManager)
                } else {
                    leadForm = oldForm
                    decideForLanguage()
                }
            } else {
                leadForm = newForm
                decideForLanguage()
            }
        } else {
            // Different form id: when the lead still has its old form the user picks one,
            // otherwise the current form is used.
            if (oldForm != null) {
                val title = getString(R.string.form_new_title)
                val message = getString(R.string.form_new_message)
                FormWarningDialogFragment.getInstance(title, message).apply {
                    this.setActionListener { useAnswerForm ->
                        leadForm = if (useAnswerForm) oldForm else newForm
                        decideForLanguage()
                    }
                }.show(this.supportFragmentManager)
            } else {
                leadForm = newForm
                decideForLanguage()
            }
        }
    }

    private fun decideForLanguage() {
        loadView()
    }

    /**
     * Rebuilds the whole screen from leadForm and previousAnswer, so it can run again after the
     * form choice changes without keeping earlier adapter state.
     */
    private fun loadView() {
        leadFormId = leadForm?.id ?: -1

        // Answers are keyed by questionId; should a question appear twice, toMap keeps the later
        // entry.
        val answers = previousAnswer?.getAnswerList()?.map { it.questionId to (it as Any) }?.toMap()?.toMutableMap()
                ?: linkedMapOf()

        val fileAnswers = previousAnswer?.files?.map { it.questionId to it }?.toMap()?.toMutableMap()
                ?: linkedMapOf()

        eventDb?.getSurveyForms()?.map {
            val isServed = previousAnswer?.info?.forms?.contains(it.formId) ?: false
            SurveyFormItem(it.formId, it.title, isServed)
        }?.let { surveyForms = ArrayList(it) }

        val recycleViewList: RecyclerView = findViewById(R.id.recycleViewList)
        recycleViewList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Only visible fields are shown, in ascending order value; with no form the list is empty
        // rather than null.
        val selection = leadForm?.fields?.filter { it.visible }?.sortedBy { it.order } ?: listOf()
        adapter = FormAdapter(FormType.LEAD, selection, answers, fileAnswers)
        recycleViewList.adapter = adapter
        adapter.setAnswerScanListener { position, questionId ->
            answerScan(position, questionId)
        }
        adapter.setChoicesListener { position, field, choices ->
            showQuestionChoices(position, field, choices)
        }
        adapter.setTakePhotoListener {
            startImageCapture()
        }
        adapter.setSelectPhotoListener {
            startImagePicker()
        }

        val positiveButton: Button = findViewById(R.id.buttonPositive)
        positiveButton.setOnClickListener {
            attemptToSaveAnswer()
        }
        val negativeButton: Button = findViewById(R.id.buttonNegative)
        negativeButton.setOnClickListener {
            showClosingWarning()
        }
    }

    /**
     * Every value in answerMap is cast to LeadAnswer here, so the adapter must store only
     * LeadAnswer values for a lead form.
     */
    private fun attemptToSaveAnswer() {
        val answers = adapter.answerMap.map { it.value as LeadAnswer }
        val fileAnswers = adapter.fileAnswerMap
        answers.isValidAnswer(fileAnswers) { isValid, error ->
            if (isValid) {
                goodToSaveAnswer()
            } else {
                MessageDialogFragment.getInstance().apply {
                    this.title = this@LeadActivity.getString(R.string.err_invalid_answer)
                    this.message = error
                }.show(supportFragmentManager)
            }
        }
    }

    /**
     * The print prompt follows the submit call directly and is not conditioned on the submit
     * outcome.
     */
    private fun goodToSaveAnswer() {
        val answer = constructFinalAnswer()
        submitAnswer(answer)
        showPrintPopup(answer)
    }

    private fun showPrintPopup(lead: Lead) {
        val eventDb = repoManager.eventDb
        val settings = eventDb?.eventSettings
        // The flag is nullable, so a missing setting counts as printing disabled.
        if (settings != null && settings.isPrinterEnabled == true) {
            ConfirmationDialogFragment.getInstance().apply {
                this.title = "Printing"
                this.message = "Do you like to print the lead details?"

                this.setOnConfirmListener {
                    // The survey step starts before printing is requested, so printing runs
                    // alongside the selector or the closing of the activity.
                    proceedToSurvey()
                    Util.printLead(this@LeadActivity, lead)
                }
                this.setOnDeclineListener { proceedToSurvey() }

            }.show(this.supportFragmentManager)
        } else {
            proceedToSurvey()
        }
    }

    private fun showEmailPopup(lead: Lead, title: String) {
        val actions = lead.getForm().fields
                ?.filter { it.choices?.any { !it.action.isNullOrEmpty() } == true }
                ?.flatMap { it.choices?.map { Choice(it.choiceId, it.label, it.action).apply { this.isSelected = true } } ?: listOf() }
        val selection = if (actions == null || actions.isEmpty()) {
            listOf(
                Choice(1, title, "thank_you_email").apply { this.isSelected = true },
                Choice(2, title, "thank_you_email").apply { this.isSelected = true },
                Choice(3, title, "thank_you_email").apply { this.isSelected = true },
                Choice(4, title, "thank_you_email").apply { this.isSelected = true },
                Choice(5, title, "thank_you_email").apply { this.isSelected = true },
                Choice(6, title, "thank_you_email").apply { this.isSelected = true },
                Choice(7, title, "thank_you_email").apply { this.isSelected = true }
            )
        } else {
            actions
        }

        EmailDialogFragment.getInstance("Send Email", selection.toTypedArray()).apply {
            onDialogResult {
                showPrintPopup(lead)
            }
        }.show(this.supportFragmentManager)
    }

    /**
     * With no survey forms configured the flow ends here; otherwise the lead id is offered to a
     * survey form.
     */
    private fun proceedToSurvey() {
        if (surveyForms.isEmpty()) {
            finish()
        } else {
            showFormSelector()
        }
    }

    /**
     * Closes at once when nothing changed; otherwise the exit dialog offers leaving without
     * saving, saving then leaving, or staying on the form.
     */
    private fun showClosingWarning() {
        if (isGoodToClose()) {
            finish()
        } else {
            FormExitDialogFragment.getInstance().apply {
                this.setActionListener {
                    when (it) {
                        R.id.buttonExit -> {
                            finish()
                        }
                        R.id.buttonExitAndSave -> {
                            saveAndExit()
                        }
                        R.id.buttonContinue -> {
                            dismiss()
                        }
                    }
                }
            }.show(this.supportFragmentManager)
        }
    }

    /**
     * Detects unsaved changes by comparing JSON of the stored answer list with JSON of the
     * adapter's current values, so any difference in content or order counts as a change.
     */
    private fun isGoodToClose(): Boolean {
        val currentAnswers = adapter.answerMap.values.toList()
        // An empty answer map lets the form close without a prompt, even when answers were loaded
        // and then cleared.
        if (currentAnswers.isEmpty()) {
            return true
        }
        val gson = Gson()
        val previous = previousAnswer?.getAnswerList()?.let {
            gson.toJson(it)
        } ?: ""
        val current = gson.toJson(currentAnswers)
        return previous == current
    }

    private fun saveAndExit() {
        save()
        finish()
    }

    /**
     * Builds a fresh Lead under the same leadId from the adapter's answers and files, carrying
     * over the served survey forms and creation date of the earlier lead.
     */
    private fun constructFinalAnswer(): Lead {
        val gson = Gson()
        return Lead(leadId).apply {
            this.language = leadLanguage
            val answerList = adapter.answerMap.values.toList()
            this.answer = gson.toJson(answerList)
            this.form = gson.toJson(leadForm?.onlyVisibleQuestions())
            this.formId = leadForm?.id ?: -1
            this.isUploaded = false

            this.info = extractLeadInfo(answerList).apply {
                // Keeps the list of survey forms already served, since extractLeadInfo starts a
                // fresh LeadInfo without it.
                this.forms = previousAnswer?.info?.forms ?: RealmList()
            }

            this.files.apply {
                // The file list is replaced, not merged, so removing a file in the adapter removes
                // it from the saved lead.
                this.clear()
                this.addAll(adapter.fileAnswerMap.values.toList())
            }

            // An edited lead keeps its first creation date and gets a new update date; a new lead
            // uses one Date object for both.
            if (previousAnswer?.createdDate != null) {
                this.createdDate = previousAnswer?.createdDate
                this.updatedDate = Date()
            } else {
                this.createdDate = Date()
                this.updatedDate = this.createdDate
            }
            leadForm?.let {
                this.form = gson.toJson(it)
            }
        }
    }

    /**
     * Copies answers whose field code marks a contact or rating field into LeadInfo; other codes
     * are ignored, and a repeated code leaves the value of its last answer.
     */
    private fun extractLeadInfo(answers: List<Any?>): LeadInfo {
        val info = LeadInfo(leadId)
        answers.forEach {
            val answer = it as LeadAnswer
            when (answer.fieldCode) {
                FieldCode.EMAIL.value -> {
                    // Each of these casts expects the answer value to be a String.
                    info.email = answer.answerValue as String
                }
                FieldCode.COMPANY.value -> {
                    info.company = answer.answerValue as String
                }
                FieldCode.COUNTRY.value -> {
                    info.country = answer.answerValue as String
                }
                FieldCode.FIRST_NAME.value -> {
                    info.firstName = answer.answerValue as String
                }
                FieldCode.LAST_NAME.value -> {
                    info.lastName = answer.answerValue as String
                }
                FieldCode.LEAD_RATING.value -> {
                    info.leadRating = answer.answerValue as String
                }
                FieldCode.BARCODE.value -> {
                    info.barcode = answer.answerValue as String
                }
            }
        }
        return info
    }

    /**
     * A non-null callback value carries an error; only a forced-logout message gets handled here,
     * and other errors end silently.
     */
    private fun submitAnswer(answer: Lead) {
        repoManager.api.submitLead(answer) {
            if (it != null) {
                if (it.errorMessage.contains(ApiInterface.FORCED_LOGOUT)) {
                    onForceLogout(it.errorMessage)
                }
            } else {
                // Success path: each file answer not yet synced is uploaded on its own call.
                answer.files.filter { !it.isSynced }.forEach { fileAnswer ->
                    repoManager.api.uploadFile(applicationContext, fileAnswer)
                }
            }
        }
    }

    /**
     * Same submission as a normal save, but without validation, printing or the survey selector.
     */
    private fun save() {
        val answer = constructFinalAnswer()
        submitAnswer(answer)
    }

    /**
     * A null or empty list fails, and so does a visible required field left without an answer.
     */
    private fun List<LeadAnswer>?.isValidAnswer(files: Map<Int, FileAnswer>, callback: (Boolean, String) -> Unit) {
        if (this == null) {
            callback.invoke(false, getString(R.string.err_empty_fields))
            return
        }

        if (this.isEmpty()) {
            callback.invoke(false, getString(R.string.err_empty_fields))
            return
        }

        if (this.checkMissedRequiredFields(files).isNotEmpty()) {
            callback.invoke(false, getString(R.string.err_empty_fields))
            return
        }

        // Each branch calls the callback exactly once and returns, so the caller sees one result
        // per check.
        callback.invoke(true, "")
    }

    /**
     * Lists the form's fields that are visible, not optional and unanswered; with no form loaded
     * the list is empty and validation passes.
     */
    private fun List<LeadAnswer>.checkMissedRequiredFields(files: Map<Int, FileAnswer>): List<Question> = leadForm?.fields?.filter {
        // Photo and file fields are answered through fileAnswerMap rather than answerMap, so they
        // count as answered only when a file exists under their questionId.
        val count = if (it.type == FieldType.PHOTO.value || it.type == FieldType.FILE.value) {
            if (files[it.questionId] != null) 1 else 0
        } else {
            // For example, a required text field with questionId 5 and no LeadAnswer whose
            // questionId is 5 gets a count of 0 and is reported as missed.
            this.count { answer -> answer.questionId == it.questionId }
        }
        it.visible && !it.optional && count == 0
    } ?: listOf()

    private fun showFormSelector() {
        // Captured before the dialog so the return action knows whether this lead was opened from
        // existing data.
        val preLead = previousAnswer != null
        surveyForms.apply {
            FormSelectorDialogFragment.getInstance(this).apply {
                this.buttonTitle = this@LeadActivity.getString(R.string.form_selector_button_title)
                this.onItemSelectedListener {
                    // The chosen survey form is started for the same leadId, tying its answers to
                    // this lead.
                    ActivityUtils.startSurveyForm(leadId, it, this@LeadActivity)
                    finish()
                }
                this.setOnReturnListener {
                    // Returning closes this screen for an existing or participant-based lead, but
                    // goes to the home screen for a brand new one.
                    if (preLead) {
                        finish()
                    } else {
                        ActivityUtils.goToHome(this@LeadActivity)
                    }
                }
            }.show(this@LeadActivity.supportFragmentManager)
        }
    }

    private fun pickALanguage(selections: List<Language>) {
        PickerDialogFragment.Builder(this)
            .setTitle(getString(R.string.select_language))
            .setItems(selections.map { it.name })
            .setPickerListener {
                this@LeadActivity.leadLanguage = selections[it]
                loadView()
            }
            .setDismissListener {
                loadView()
            }.create().show()
    }


    /**
     * Scanned text becomes a STRING answer for the question; an empty scan result clears the
     * answer instead.
     */
    private fun answerScan(position: Int, questionId: Int) {
        if (this.scannerDialog == null) {
            this.scannerDialog = ScannerDialogFragment.getInstance()
        }
        this.scannerDialog?.apply {
            // Replaced on every scan so the result goes to the question and row that started this
            // scan, not an earlier one.
            this.setResultListener {
                val answer = if (it.isEmpty()) {
                    null
                } else {
                    Answer(questionId, ValueType.STRING.value, it)
                }
                adapter.assignAnswer(questionId, answer)
                adapter.notifyItemChanged(position)
            }
        }

        // Without camera permission the dialog is shown later from onPermissionResult under
        // request code 1298.
        if (SystemUtils.isCameraUsagePermitted(this)) {
            this.scannerDialog?.show(this.supportFragmentManager)
        } else {
            requestPermission(1298, Manifest.permission.CAMERA)
        }
    }

    /**
     * Checkbox fields allow several choices stored as an ARRAY answer; every other choice field
     * stores a single NUMBER answer, and a null result clears the answer.
     */
    private fun showQuestionChoices(position: Int, question: Question, choices: List<Choice>) {
        val isCheckbox = question.type == FieldType.CHECKBOX.value
        val type = if (isCheckbox) ValueType.ARRAY.value else ValueType.NUMBER.value
        QuestionChoicesFragment.getInstance(isCheckbox).apply {
            this.setChoices(choices)
            this.setAnswerListener {
                val answer = if (it == null) {
                    null
                } else {
                    Answer(question.questionId, type, it)
                }
                adapter.assignAnswer(question.questionId, answer)
                // Only the changed row is redrawn, using the adapter position passed in by its
                // listener.
                adapter.notifyItemChanged(position)
            }
        }.show(this.supportFragmentManager)
    }

    /**
     * With storage read permission the gallery opens at once; otherwise it opens from
     * onPermissionResult under request code 1277.
     */
    private fun startImagePicker() {
        if (SystemUtils.isReadStoragePermitted(this)) {
            selectPhoto()
        } else {
            requestPermission(1277, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun selectPhoto() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // Request code 1265 routes the picked image to the pending question in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), 1265)
    }

    /**
     * Needs both storage write and camera permission; one missing asks for both under request code
     * 1278, and capture resumes from onPermissionResults.
     */
    private fun startImageCapture() {
        if (!SystemUtils.isWriteStoragePermitted(this) || !SystemUtils.isCameraUsagePermitted(this)) {
            requestPermissions(1278, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA))
        } else {
            capturePhoto()
        }
    }

    /**
     * The output file is created before the camera starts and passed as EXTRA_OUTPUT, so the image
     * lands at capturedImagePath and request code 1266 reads it back from there.
     */
    private fun capturePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        this.capturedImagePath = FileUtils.createNewImagePath()
        val uri = FileUtils.uriFromFile(applicationContext, this.capturedImagePath!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, 1266)
    }
}
