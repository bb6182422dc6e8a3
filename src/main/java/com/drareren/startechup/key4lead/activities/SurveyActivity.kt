/*
 * Shows one survey form for a lead and lets the user answer it with typed values, choice pickers,
 * barcode scans and photos, then stores the answers as a Survey. setupView reads the lead and form
 * from the intent and loads both the stored form and any earlier answer from the event database.
 * selectForm then picks which form version to show, and loadViews builds the FormAdapter. The
 * adapter's answer and file maps are the shared state: the scanner, choice and photo callbacks
 * write into them, and the validation, close check and save steps read them. Photo flows check
 * permissions, launch an external activity and finish in onActivityResult against the adapter's
 * pending question.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.google.gson.Gson
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.FormAdapter
import com.drareren.startechup.key4lead.components.FieldType
import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.components.ValueType
import com.drareren.startechup.key4lead.components.models.Answer
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.components.models.SurveyAnswer
import com.drareren.startechup.key4lead.components.models.SurveyFormItem
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.FileUtils
import com.drareren.startechup.key4lead.components.utils.SystemUtils
import com.drareren.startechup.key4lead.fragments.FormExitDialogFragment
import com.drareren.startechup.key4lead.fragments.FormWarningDialogFragment
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.QuestionChoicesFragment
import com.drareren.startechup.key4lead.fragments.ScannerDialogFragment
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Question
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm
import com.drareren.startechup.key4lead.repository.network.ApiInterface
import kotlinx.android.synthetic.main.activity_form.*
import java.io.File
import java.util.Date

class SurveyActivity : BasePageActivity() {

    /**
     * Assigned only in selectForm, either directly or from the form-update dialog callback;
     * loadViews, constructAnswer and checkMissedRequiredFields read it, so none of them may run
     * before a form is chosen.
     */
    private lateinit var form: SurveyForm
    /**
     * Created in loadViews; every later callback that reads answers or attaches files goes through
     * this instance.
     */
    private lateinit var adapter: FormAdapter

    private var eventDb: EventDatabase? = null
    /**
     * Survey already stored for this lead and form, or null. It decides which form version is
     * offered, seeds the adapter's maps, keeps the original created date and is the baseline for
     * isGoodToClose.
     */
    private var previousAnswer: Survey? = null
    /**
     * Target file set in capturePhoto before the camera starts and read back when the 1266 result
     * arrives.
     */
    private var capturedImagePath: File? = null
    /**
     * Empty when the intent extra is missing; it keys the stored-survey lookup and every
     * FileAnswer and Survey built here.
     */
    private var leadId: String = ""
    /**
     * Kept between calls so that a granted 1298 camera permission shows the same dialog whose
     * listener answerScan already bound.
     */
    private var scannerDialog: ScannerDialogFragment? = null

    override fun setPageLayout(): Int = R.layout.activity_form

    override fun setupView() {
        eventDb = repoManager.eventDb
        leadId = intent.getStringExtra(ActivityUtils.KEY_LEAD_ID) ?: ""

        val widgetForm = intent.getParcelableExtra<SurveyFormItem>(ActivityUtils.KEY_FORM)
        // Both the stored form and the previous answer are looked up by the same form id;
        // selectForm decides between the two form versions.
        val storedForm = eventDb?.getForm(widgetForm.id)
        previousAnswer = eventDb?.getSurvey(leadId, widgetForm.id)

        selectForm(storedForm)
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionResult(requestCode, isGranted)
        // 1277 matches the read-storage request in startImagePicker and 1298 the camera request in
        // answerScan; on grant, the blocked action is retried.
        when(requestCode) {
            // read storage permission
            1277 -> if (isGranted) selectPhoto()
            else MessageDialogFragment.getInstance().let {
                it.title = getString(R.string.permission_denied_title)
                it.message = "Storage access denied. Photo selection not possible."
                it.show(supportFragmentManager)
            }
            // camera permission for the scanner
            1298 -> if (isGranted) scannerDialog?.show(supportFragmentManager) else
                MessageDialogFragment.getInstance().let {
                    it.title = getString(R.string.permission_denied_title)
                    it.message = getString(R.string.scanner_permission_denied_message)
                    it.show(supportFragmentManager)
                }
        }
    }

    override fun onPermissionResults(requestCode: Int, permissionResult: Map<String, Boolean>) {
        super.onPermissionResults(requestCode, permissionResult)
        when(requestCode) {
            // write storage and camera permissions for photo capture
            1278 -> {
                // Capture runs only when no permission in the map was denied; an empty map also
                // passes because containsValue(false) is then false.
                if (permissionResult.containsValue(false).not()) capturePhoto()
                else MessageDialogFragment.getInstance().let {
                    it.title = getString(R.string.permission_denied_title)
                    it.message = "Storage or Camera access denied. Photo capture not possible."
                    it.show(supportFragmentManager)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, which leaves the adapter's pending question and
        // capturedImagePath unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {

            // photo selection
            1265 -> {
                // A position and question pair held by the adapter from when its photo listener
                // fired; without it there is no row to attach the file to.
                val pendingResult = adapter.pendingQuestionForResult ?: return
                val (position, question) = pendingResult
                val sourceFilePath = FileUtils.getPathFromURI(applicationContext, data?.data)
                // The stored name is the current millisecond time plus the source extension, so a
                // picked a.jpg at time 12345 becomes 12345.jpg; an unresolved path gives 12345
                // with no extension and an empty source path.
                val fileName = if (sourceFilePath != null)
                    Date().time.toString() + "." + File(sourceFilePath).extension
                else Date().time.toString()

                adapter.assignFileAnswer(
                    position,
                    FileAnswer(leadId, question, form.formId, sourceFilePath ?: "", FormType.SURVEY).apply {
                        this.fileName = fileName
                    }
                )
            }

            // photo capture
            1266 -> {
                val imagePath = capturedImagePath?.path
                val fileName = capturedImagePath?.name ?: ""
                // With no capture target set, only a toast is shown and nothing is attached.
                if (imagePath == null) {
                    Toast.makeText(
                        this,
                        R.string.capture_error_message,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                val pendingResult = adapter.pendingQuestionForResult ?: return
                val (position, question) = pendingResult
                adapter.assignFileAnswer(
                    position,
                    FileAnswer(leadId, question, form.formId, imagePath, FormType.SURVEY).apply {
                        this.fileName = fileName
                    }
                )

                // Cleared only after a successful attach; the early return above when no question
                // is pending keeps the old path.
                capturedImagePath = null
            }
        }
    }

    /**
     * Back press goes through the same unsaved-changes check as the negative button.
     */
    override fun onBackPressed() = showClosingWarning()

    private fun loadViews() {
        // Earlier answers and files are keyed by question id; if two entries share an id,
        // associate keeps the last one.
        val answers: MutableMap<Int, Any> = previousAnswer?.answerList.orEmpty()
            .associate { it.questionId to it }
            .toMutableMap()

        val files = previousAnswer?.files.orEmpty()
            .associate { it.questionId to it }
            .toMutableMap()

        recycleViewList.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Hidden questions are dropped and the rest ordered by their order field; a null question
        // list gives an empty form.
        val questionList = form.questions?.toList()
            ?.filter { it.visible }
            ?.sortedBy { it.order }.orEmpty()

        adapter = FormAdapter(
            formType = FormType.SURVEY,
            fields = questionList,
            answerMap = answers,
            fileAnswerMap = files
        )

        recycleViewList.adapter = adapter

        adapter.apply {
            setAnswerScanListener { position, questionId -> answerScan(position, questionId) }

            setChoicesListener { position, question, choices -> showQuestionChoices(position, question, choices) }

            setTakePhotoListener { startImageCapture() }

            setSelectPhotoListener { startImagePicker() }
        }

        buttonNegative.setOnClickListener { showClosingWarning() }
        buttonPositive.setOnClickListener { saveAttempt() }
    }

    private fun showQuestionChoices(position: Int, question: Question, choices: List<Choice>) {
        // Checkbox questions open a multi-select picker and store an ARRAY value; every other type
        // is single-select with a NUMBER value.
        val isMultipleChoice = question.type == FieldType.CHECKBOX.value
        val questionValueType = (if (isMultipleChoice) ValueType.ARRAY else ValueType.NUMBER).value
        QuestionChoicesFragment.getInstance(isMultipleChoice).let {
            it.setChoices(choices)
            it.setAnswerListener { rawAnswers ->
                val answer = if (rawAnswers == null) null else
                    Answer(question.questionId, questionValueType, rawAnswers)

                adapter.assignAnswer(question.questionId, answer)
                adapter.notifyItemChanged(position)
            }
            it.show(supportFragmentManager)
        }
    }

    private fun selectForm(selectedForm: SurveyForm?) {
        val previousForm = previousAnswer?.getForm()
        // The prompt appears only when an earlier answer exists and its saved form's dateModified
        // differs from the stored form's. Otherwise the earlier answer's form is preferred, then
        // the stored one, and if both are null nothing is loaded.
        if (previousAnswer != null && selectedForm?.dateModified != previousForm?.dateModified) {
            FormWarningDialogFragment.getInstance(
                title = getString(R.string.form_update_title),
                message = getString(R.string.form_update_message)
            ).let {
                it.setActionListener actionListener@{ status ->
                    val form = when(status) {
                        // Confirming keeps the version the earlier answers were given against; any
                        // other status switches to the stored form. A null choice loads nothing.
                        true -> previousForm
                        else -> selectedForm
                    } ?: return@actionListener
                    this.form = form
                    loadViews()
                }
                it.show(supportFragmentManager)
            }

        } else {
            this.form = previousForm ?: selectedForm ?: return
            loadViews()
        }
    }

    private fun showClosingWarning() {
        // Closes at once when nothing changed; otherwise the dialog offers exit, continue editing,
        // or save and exit.
        if (isGoodToClose()) finish() else
            FormExitDialogFragment.getInstance().let {
                it.setActionListener { id ->
                    when (id) {
                        R.id.buttonExit -> finish()
                        R.id.buttonContinue -> it.dismiss()
                        R.id.buttonExitAndSave -> saveAndExit()
                    }
                }
                it.show(supportFragmentManager)
            }
    }

    private fun saveAndExit() {
        // Unlike saveAttempt, this path skips isValidAnswer, so incomplete answers are stored too;
        // finish does not wait for the asynchronous submit.
        save()
        finish()
    }

    private fun constructAnswer(): Survey {
        val gson = Gson()
        return Survey(leadId, form.formId).apply {

            val answers = adapter.answerMap.values.toList()
            answer = gson.toJson(answers)
            // Inside apply, form names the Survey's property, so the activity's form needs
            // this@SurveyActivity; only visible questions are serialized with the answers.
            form = gson.toJson(this@SurveyActivity.form.onlyVisibleQuestions())

            formId = this@SurveyActivity.form.formId
            isUploaded = false
            // An earlier created date is kept and only the updated date moves; a first save sets
            // both to the same instant.
            if (previousAnswer?.createdDate != null) {
                createdDate = previousAnswer?.createdDate
                updatedDate = Date()
            } else {
                createdDate = Date()
                updatedDate = createdDate
            }

            // The file list is replaced rather than merged, so it mirrors the adapter's current
            // file answers.
            files.apply {
                clear()
                addAll(adapter.fileAnswerMap.values.toList())
            }
        }
    }

    private fun saveAttempt() {
        // Every value in answerMap is cast to SurveyAnswer because the map is typed Any.
        val answers = adapter.answerMap.values.map { it as SurveyAnswer }
        if (isValidAnswer(answers, adapter.fileAnswerMap).not()) return
        submitAnswer(constructAnswer())
        finish()
    }

    private fun save() = submitAnswer(constructAnswer())

    private fun submitAnswer(answer: Survey) {
        repoManager.api.submitSurvey(answer) { error ->
            if (error == null) {
                // On success, each file not yet marked as synced is uploaded. An error containing
                // the forced-logout marker triggers logout, and any other error is dropped.
                answer.files.filter { it.isSynced.not() }.onEach { repoManager.api.uploadFile(applicationContext, it) }

            } else if (error.errorMessage.contains(ApiInterface.FORCED_LOGOUT))
                onForceLogout(error.errorMessage)
        }
    }

    private fun isGoodToClose(): Boolean {
        // With no answers the screen closes without a prompt, even when an earlier answer existed.
        val answerList = adapter.answerMap.values.toList()
        if (answerList.isEmpty()) return true

        val gson = Gson()
        // Change detection compares JSON text, so the same answers in a different order count as
        // changed.
        val savedAnswer = previousAnswer?.answerList?.run { gson.toJson(this) }.orEmpty()
        return savedAnswer == gson.toJson(answerList)
    }

    private fun isValidAnswer(answer: List<SurveyAnswer>?, files: Map<Int, FileAnswer>): Boolean {
        // Passes when at least one answer exists and no visible required question is left
        // without one. Otherwise it shows the dialog and returns false.
        val isValid = answer.isNullOrEmpty().not() &&
            checkMissedRequiredFields(answer.orEmpty(), files).isEmpty()
        if (isValid) return true

        val message = getString(R.string.err_empty_fields)

        MessageDialogFragment.getInstance().let {
            it.title = getString(R.string.err_invalid_answer)
            it.message = message
            it.show(supportFragmentManager)
        }
        return false
    }

    private fun checkMissedRequiredFields(answers: List<SurveyAnswer>, files: Map<Int, FileAnswer>)
            : List<Question> {
        // Photo and file questions count as answered when a file entry exists for their id; other
        // types count matching answers. Hidden and optional questions are never reported, so a
        // required visible photo question with no file entry is returned.
        return form.questions?.filter { question ->
            val answerCount = if (question.type == FieldType.PHOTO.value ||
                question.type == FieldType.FILE.value) {

                if (files.get(question.questionId) != null) 1 else 0
            } else answers.count { it.questionId == question.questionId }

            question.visible && question.optional.not() && answerCount == 0
        }.orEmpty()
    }

    private fun answerScan(position: Int, questionId: Int) {
        // Lazy Initialization
        if (scannerDialog == null) scannerDialog = ScannerDialogFragment.getInstance()
        // The listener is rebound on every call so the result goes to the latest question; an
        // empty barcode clears that question's answer.
        scannerDialog?.setResultListener { barCode ->
            val answer = if (barCode.isEmpty()) null else
                Answer(questionId, ValueType.STRING.value, barCode)

            adapter.assignAnswer(questionId, answer)
            adapter.notifyItemChanged(position)
        }

        val hasPermission = SystemUtils.isCameraUsagePermitted(this)
        if (hasPermission) scannerDialog?.show(supportFragmentManager)
        else requestPermission(1298, Manifest.permission.CAMERA)
    }

    private fun startImagePicker() {
        val hasPermission = SystemUtils.isReadStoragePermitted(this)
        when (hasPermission) {
            true -> selectPhoto()
            else -> requestPermission(1277, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun selectPhoto() {
        // The chooser result returns with code 1265 and is handled in onActivityResult.
        val intent = Intent(Intent.ACTION_PICK).apply { type = "image/*" }
        startActivityForResult(
            Intent.createChooser(intent, "Select Photo"),
            1265
        )
    }

    private fun startImageCapture() {
        // Capture needs both write storage and the camera; if either is missing, both are
        // requested together under 1278.
        val isGadgetAccessPermitted = SystemUtils.isWriteStoragePermitted(this) &&
                SystemUtils.isCameraUsagePermitted(this)

        when (isGadgetAccessPermitted) {
            true -> capturePhoto()
            else -> requestPermissions(
                1278,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            )
        }
    }

    private fun capturePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The target file is created before launch and passed as EXTRA_OUTPUT so the camera writes
        // there; the 1266 result then reads this path rather than the returned intent.
        capturedImagePath = FileUtils.createNewImagePath()
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileUtils.uriFromFile(applicationContext, capturedImagePath!!)
        )

        startActivityForResult(
            intent,
            1266
        )
    }
}
