/*
 * Drives the app through its screens against the test server. Each test signs in, then builds each
 * next activity from the intent the previous screen started, clicks views and runs the main
 * looper, then checks the event database and the requests the server recorded. next() takes
 * started intents one at a time and in order, so every test must read them in the order the app
 * starts activities. The helpers at the end lay RecyclerViews out at a fixed large size so that
 * every position has a holder, and they find row titles and choice buttons. Each test relies on
 * AppTest clearing singletons and Realm stores after it runs.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.FormAdapter
import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.components.Subscribe
import com.drareren.startechup.key4lead.components.utils.AppActivityState
import com.drareren.startechup.key4lead.components.utils.AppState
import com.drareren.startechup.key4lead.components.utils.FileUtils
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.repository.database.entities.Statistic
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.network.RequestLogs
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import java.util.Date

/** Jobs 3 (dashboard), 4 (capture a lead by hand), 7 (fill a survey) and 9 (sync). */
class LeadJobsTest : AppTest() {

    /**
     * Checks the exhibitor, event and lead counts shown on the dashboard, the survey form fetch,
     * and where each drawer item leads.
     */
    @Test
    fun dashboardShowsExhibitorEventCountsAndOpensItsScreens() {
        // Uses the default licence, whose exhibitor and event data from the server fill the texts
        // checked below.
        signIn()
        val db = app.repoManager.eventDb!!
        // Of the three leads, one is uploaded, and the ratings differ in case. The checks below
        // expect 3 created, 1 uploaded and 2 waiting in the sync badge, with "Cold" and "cold"
        // both counted as cold.
        db.insertOrUpdate(storedLead("L1", "hot", uploaded = true))
        db.insertOrUpdate(storedLead("L2", "Cold", uploaded = false))
        db.insertOrUpdate(storedLead("L3", "cold", uploaded = false))
        // The leads are stored before the dashboard starts, so its first counts already include
        // them.
        val main = dashboard()

        assertEquals("Novacardia Medical", main.appToolbar.findViewById<TextView>(R.id.textViewName).text.toString())
        assertEquals("Stand B12, Hall 4 | booth@novacardia.example", main.appToolbar.findViewById<TextView>(R.id.textViewInfo).text.toString())
        assertEquals("MedTech Expo Lyon 2024", main.textViewEventAddress.text.toString())
        assertEquals("Eurexpo, Hall 4, Lyon\n2024-06-11T09:00:00\n2024-06-13T18:00:00", main.textViewEventDate.text.toString())
        assertEquals(listOf("3", "1", "2"), listOf(main.textViewLeadsCreated, main.textViewLeadsUploaded, main.textViewSyncBadge).map { it.text.toString() })
        // Rating counts are shown with two digits: 1 hot gives "01", 0 warm gives "00" and 2 cold
        // gives "02".
        assertEquals(listOf("01", "00", "02"), listOf(main.textViewRatingHot, main.textViewRatingWarm, main.textViewRatingCold).map { it.text.toString() })
        assertTrue(main.relativeAdd.isShown && main.relativeScan.isShown)
        // none were stored: the survey forms are fetched
        waitUntil { db.getSurveyForms()?.size == 2 }
        // Both forms from the server are stored: ids 21 and 22.
        assertEquals(listOf(21, 22), db.getSurveyForms()!!.map { it.formId }.sorted())

        // Each drawer item is performed and the started intent is read right after it, so the list
        // of class names comes out in the same order as the map.
        val opened = mapOf(
            R.id.action_add_lead to LeadActivity::class.java, R.id.action_leads_created to LeadsActivity::class.java,
            R.id.action_settings to SettingsActivity::class.java, R.id.action_switch_event to SwitchEventActivity::class.java
        ).map { (item, _) -> main.navigationViewMain.menu.performIdentifierAction(item, 0); next().component?.className }
        assertEquals(listOf(LeadActivity::class, LeadsActivity::class, SettingsActivity::class, SwitchEventActivity::class).map { it.java.name }, opened)
        // App info starts an intent that carries a page address as its data rather than an
        // activity class.
        main.navigationViewMain.menu.performIdentifierAction(R.id.action_app_info, 0)
        assertEquals("http://m.leadvendor.example/lead/1.0/app.html", next().data.toString())
    }

    /**
     * A second licence from the server with different exhibitor data and licence options.
     */
    @Test
    fun dashboardOfANameOnlyManualAndNfcLicence() {
        // For this licence the toolbar shows the name alone, the event text holds only the place,
        // only the start date is shown, and scanning is missing from both the dashboard and the
        // drawer.
        signIn("MEDX-8830-ORTH")
        val main = dashboard()
        assertEquals("Ortholine Systems", main.appToolbar.findViewById<TextView>(R.id.textViewName).text.toString())
        assertEquals("Eurexpo, Hall 4, Lyon", main.textViewEventAddress.text.toString())
        assertEquals("2024-06-11T09:00:00", main.textViewEventDate.text.toString())
        assertTrue(main.relativeAdd.isShown)
        assertFalse(main.relativeScan.isShown)
        assertNull(main.navigationViewMain.menu.findItem(R.id.action_scan_lead))
        // No lead is stored, so the sync badge stays hidden.
        assertFalse(main.textViewSyncBadge.isShown)
    }

    /**
     * Covers a full manual capture: the refused empty save, the photo, the upload of the lead and
     * its file, then a survey filled and sent for the same lead.
     */
    @Test
    fun capturesALeadByHandSendsItAndItsPhotoThenFillsASurvey() {
        signIn()
        val main = dashboard()
        // The survey forms must be stored first, or the selector shown after saving would have
        // nothing to offer.
        waitUntil { app.repoManager.eventDb!!.getSurveyForms()?.size == 2 }
        main.imageViewAdd.performClick()
        // next() is the intent that the add click started, so this builds the lead form as the
        // dashboard opens it.
        val form = Robolectric.buildActivity(LeadActivity::class.java, next()).setup().get()
        assertEquals(form.getString(R.string.title_lead_form), form.findViewById<TextView>(R.id.textViewTitle).text.toString())

        // empty form: its message
        form.findViewById<View>(R.id.buttonPositive).performClick()
        // Running the looper lets the message dialog commit before its texts are read.
        idle()
        assertTrue(dialogTexts(form, MessageDialogFragment.TAG)!!.contains(form.getString(R.string.err_empty_fields)))

        // All twelve rows get holders here. The indexes below follow this order: 4 is Email, 7
        // Interested in, 8 Follow-up, 9 Rating, 10 Business card and 11 Notes.
        val rows = rows(form)
        assertEquals(
            listOf("First name", "Last name", "Company", "Position", "Email", "Country", "Phone", "Interested in", "Follow-up", "Rating", "Business card", "Notes"),
            rows.map(::title)
        )
        // an optional field alone: the required names are still missing
        rows[4].findViewById<EditText>(R.id.editTextInput).setText("claire.martin@hcl.example")
        form.findViewById<View>(R.id.buttonPositive).performClick()
        idle()
        // The survey selector does not appear, which shows the save was refused.
        assertNull(dialogTexts(form, "form_selector_dialog"))
        rows[0].findViewById<EditText>(R.id.editTextInput).setText("Claire")
        rows[1].findViewById<EditText>(R.id.editTextInput).setText("Martin")
        // Two choices are picked in Interested in; they are sent as the array checked further
        // down.
        choice(rows[7], 0).performClick()
        choice(rows[7], 1).performClick()
        choice(rows[8], 0).performClick()
        rows[9].findViewById<View>(R.id.radioButtonHot).performClick()
        rows[11].findViewById<EditText>(R.id.editTextInput).setText("Wants a demo")

        // the camera writes the photo where the app asked, and answers OK (DCIM under external storage, as on a device)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // With both permissions held, the photo button goes straight to the capture intent without
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        rows[10].findViewById<View>(R.id.buttonTakePhoto).performClick()
        val camera = next()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The test does the camera's part: it writes the bytes to the intent's output path, then
        // delivers RESULT_OK.
        val photo = cameraWrites(camera, byteArrayOf(1, 2, 3, 4))
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, Intent())

        form.findViewById<View>(R.id.buttonPositive).performClick()
        // The uploads run on network threads while waitUntil keeps running the main looper. The
        // wait ends only once the lead and the file have both arrived and no file is left pending.
        waitUntil { server.leads().isNotEmpty() && server.files().isNotEmpty() && app.repoManager.eventDb!!.getPendingFiles().isEmpty() }

        val db = app.repoManager.eventDb!!
        val lead = db.leads.single()
        assertTrue(lead.isUploaded)
        assertEquals(listOf("Claire", "Martin", "hot"), listOf(lead.info!!.firstName, lead.info!!.lastName, lead.info!!.leadRating))
        val sent = server.leads().single().body
        assertEquals(lead.uuid, sent.get("leadId").asString)
        // Answers keyed by questionId. Among them, 1102 is the first name, 1106 the email, 1113
        // the notes and 1112 the business card, whose value is the photo's file name.
        val answers = sent.getAsJsonArray("leadForms")[0].asJsonObject.getAsJsonArray("answers").associate {
            it.asJsonObject.get("questionId").asInt to it.asJsonObject.get("answerValue")
        }
        assertEquals(listOf("Claire", "claire.martin@hcl.example", "Wants a demo", photo.name), listOf(1102, 1106, 1113, 1112).map { answers[it]!!.asString })
        assertEquals(listOf(110901, 110902), answers[1109]!!.asJsonArray.map { it.asInt })
        // The single choice in Follow-up is sent as one number, not as an array.
        assertEquals(111001, answers[1110]!!.asInt)
        val file = server.files().single()
        // The file upload names the lead and question 1112, and the stored file answer keeps the
        // URL the server returned as its remote path.
        assertEquals(listOf(true, lead.uuid, 1112), listOf(file.isLead, file.leadId, file.questionId))
        assertEquals(listOf<Byte>(1, 2, 3, 4), file.bytes.toList())
        assertEquals(file.url, lead.files.single().remotePath)

        // then the survey selector: the first survey opens for this lead
        assertTrue(dialogTexts(form, "form_selector_dialog")!!.containsAll(listOf("Product interest", "Visit follow-up")))
        val selector = form.supportFragmentManager.findFragmentByTag("form_selector_dialog")!!
        val forms = selector.view!!.findViewById<RecyclerView>(R.id.recycleViewForms)
        // The selector's list has no real size under the test, so it is laid out by hand before
        // its holders are asked for.
        layout(forms)
        forms.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val surveyIntent = next()
        // Picking a survey finishes the lead form and starts the survey screen.
        assertTrue(form.isFinishing)
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, surveyIntent).setup().get()
        assertEquals("Product interest", survey.findViewById<TextView>(R.id.textViewTitle).text.toString())
        survey.findViewById<View>(R.id.buttonPositive).performClick()
        idle()
        assertTrue(dialogTexts(survey, MessageDialogFragment.TAG)!!.contains(survey.getString(R.string.err_empty_fields)))
        // An empty survey is refused and the screen stays open.
        assertFalse(survey.isFinishing)

        val questions = rows(survey)
        assertEquals(listOf("Which product line did you see?", "Purchase timeframe", "Comments"), questions.map(::title))
        questions[2].findViewById<EditText>(R.id.editTextInput).setText("Call in June")
        // the required product line is still unanswered
        survey.findViewById<View>(R.id.buttonPositive).performClick()
        // With only the optional comment filled, saving still leaves the survey open.
        assertFalse(survey.isFinishing)
        choice(questions[0], 1).performClick()
        survey.findViewById<View>(R.id.buttonPositive).performClick()
        assertTrue(survey.isFinishing)
        // Waits until the survey has reached the server and is also linked to the stored lead.
        waitUntil { server.surveys().isNotEmpty() && db.getLead(lead.uuid)!!.surveys.isNotEmpty() }

        val stored = db.getSurvey(lead.uuid, 21)!!
        assertTrue(stored.isUploaded)
        // The lead's info records the id of the form that was filled, 21.
        assertEquals(listOf(21), db.getLead(lead.uuid)!!.info!!.forms.toList())
        val sentSurvey = server.surveys().single()
        assertEquals(listOf(lead.uuid, 21), listOf(sentSurvey.leadId, sentSurvey.formId))
        // Two answers are sent, the product line and the comment; the unanswered timeframe is left
        // out.
        assertEquals(2, sentSurvey.body.getAsJsonArray("answers").size())
    }

    /**
     * Checks the exit dialog choices, then the warning shown when a stored lead's form no longer
     * matches the current lead form.
     */
    @Test
    fun leavingWithChangesAsksAndReopeningAStoredLeadWarnsOfAChangedForm() {
        signIn()
        val main = dashboard()
        main.imageViewAdd.performClick()
        // The same intent opens the form twice below, each time as a new activity.
        val intent = next()

        // exit: nothing saved
        val first = Robolectric.buildActivity(LeadActivity::class.java, intent).setup().get()
        rows(first)[0].findViewById<EditText>(R.id.editTextInput).setText("Jonas")
        // Back with an unsaved change opens the exit dialog instead of closing the screen.
        first.onBackPressed()
        idle()
        // Exit drops the typed name, so the only lead stored later is the one from the second
        // pass.
        exitDialogButton(first, R.id.buttonExit)
        assertTrue(first.isFinishing)

        // continue, then exit and save: stored and sent without the survey selector
        val second = Robolectric.buildActivity(LeadActivity::class.java, intent).setup().get()
        rows(second)[0].findViewById<EditText>(R.id.editTextInput).setText("Aisha")
        second.onBackPressed()
        idle()
        // Continue closes the dialog and keeps the form and its text.
        exitDialogButton(second, R.id.buttonContinue)
        assertFalse(second.isFinishing)
        assertNull(dialogTexts(second, "form_exit_dialog"))
        second.onBackPressed()
        idle()
        // Exit and save stores the lead and sends it, and finishes without the survey selector.
        exitDialogButton(second, R.id.buttonExitAndSave)
        assertTrue(second.isFinishing)
        val db = app.repoManager.eventDb!!
        waitUntil { server.leads().isNotEmpty() && db.leads.isNotEmpty() }
        assertEquals(listOf("Aisha"), db.leads.map { it.info!!.firstName })

        // the server's lead form changed since: reopening the lead from the list asks which form to use
        db.insertOrUpdate(db.leadForm!!.apply { dateModified = "2024-06-01T08:00:00" })
        main.imageViewLeads.performClick()
        val list = Robolectric.buildActivity(LeadsActivity::class.java, next()).setup().get()
        val leadRows = list.findViewById<RecyclerView>(R.id.recycleViewList)
        layout(leadRows)
        (0 until leadRows.adapter!!.itemCount).map { leadRows.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it !is TextView }.performClick()
        val reopened = Robolectric.buildActivity(LeadActivity::class.java, next()).setup().get()
        idle()
        val warning = dialogTexts(reopened, "form_warning_dialog")!!
        assertTrue(warning.contains(reopened.getString(R.string.form_update_title)))
        // The negative button keeps the lead's own stored form, which shows the saved first name
        // filled in.
        reopened.supportFragmentManager.findFragmentByTag("form_warning_dialog")!!.view!!.findViewById<View>(R.id.buttonNegative).performClick()
        idle()
        assertEquals("Aisha", rows(reopened)[0].findViewById<EditText>(R.id.editTextInput).text.toString())
        // unchanged answers: back closes at once
        reopened.onBackPressed()
        assertTrue(reopened.isFinishing)
    }

    /**
     * Checks that binding holders again never moves one question's answer into another.
     */
    @Test
    fun formRowsBoundAgainShowAndKeepTheirOwnQuestionsAnswers() {
        signIn()
        val db = app.repoManager.eventDb!!
        // the follow-up question takes an "other" text too
        db.insertOrUpdate(db.leadForm!!.apply { fields!!.first { it.questionId == 1110 }.allowOther = true })
        dashboard().imageViewAdd.performClick()
        val form = Robolectric.buildActivity(LeadActivity::class.java, next()).setup().get()
        val rows = rows(form)
        val list = form.findViewById<RecyclerView>(R.id.recycleViewList)
        val adapter = list.adapter as FormAdapter
        fun text(row: View, id: Int = R.id.editTextInput) = row.findViewById<EditText>(id)
        text(rows[0]).setText("Claire")
        choice(rows[7], 1).performClick()
        text(rows[7], R.id.editTextOthers).setText("Robotics")
        choice(rows[8], 0).performClick()
        text(rows[8], R.id.editTextOthers).setText("After June")
        rows[9].findViewById<View>(R.id.radioButtonHot).performClick()
        text(rows[11]).setText("Wants a demo")
        // A JSON snapshot of the answers, compared after each rebinding.
        val answers = Gson().toJson(adapter.answerMap)

        // a row scrolled back gets a new holder: it shows the row's answer and keeps it
        val fresh = (0 until adapter.itemCount).map { adapter.createViewHolder(list, it).also { h -> adapter.bindViewHolder(h, it) }.itemView }
        assertEquals(listOf("Robotics", "After June"), listOf(7, 8).map { text(fresh[it], R.id.editTextOthers).text.toString() })
        assertEquals(answers, Gson().toJson(adapter.answerMap))

        // a holder bound to another, unanswered question shows that one's blank field
        listOf(0 to 1, 5 to 2, 9 to 10, 11 to 3).forEach { (from, to) -> adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(from)!!, to) }
        assertEquals(listOf("", ""), listOf(0, 11).map { text(rows[it]).text.toString() })
        // Row 5 now holds a typed text question: it is focusable and keeps no click listener from
        // its former question.
        assertTrue(text(rows[5]).isFocusableInTouchMode && !text(rows[5]).hasOnClickListeners())
        // The hot mark of row 9's former rating question does not carry over to question 10.
        assertFalse(rows[9].findViewById<View>(R.id.radioButtonHot).isSelected)
        assertEquals(answers, Gson().toJson(adapter.answerMap))
    }

    /**
     * Checks that one tap on sync sends every pending lead, survey and file, and that the sync
     * icon runs and then stops.
     */
    @Test
    fun syncSendsPendingLeadsSurveysAndFilesAndTurnsTheSyncIcon() {
        signIn()
        val db = app.repoManager.eventDb!!
        val main = dashboard()
        waitUntil { db.getSurveyForms()?.size == 2 }
        // Two pending leads, one of them with a file, and a survey for L1 with one answer. The
        // sync must send 2 leads, 1 survey and 1 file.
        db.insertOrUpdate(storedLead("L1", "warm", uploaded = false))
        db.insertOrUpdate(storedLead("L2", "hot", uploaded = false).apply {
            files.add(FileAnswer("L2", db.leadForm!!.fields!!.first { it.questionId == 1112 }, 11, photoFile("card.jpg").path, FormType.LEAD).apply { fileName = "card.jpg" })
        })
        db.insertOrUpdate(Survey("L1", 21).apply {
            form = Gson().toJson(db.getForm(21)); answer = "[{\"questionId\":2101,\"dataType\":\"number\",\"answerValue\":210101}]"
        })
        // a moment on the dashboard: the icon stop that its resume scheduled has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The badge counts the two pending leads.
        assertEquals("2", main.textViewSyncBadge.text.toString())

        // what the sync icon does when each upload broadcast arrives (the dashboard's receiver runs first)
        val icon = mutableListOf<Pair<String?, Any?>>()
        // This receiver is registered after the dashboard's own, so the tag it records is the one
        // the dashboard has just set; both broadcasts find the icon running.
        LocalBroadcastManager.getInstance(main).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { icon.add(intent?.action to main.imageViewSync.tag) }
        }, IntentFilter(Subscribe.UPLOAD_STARTED.key).apply { addAction(Subscribe.UPLOAD_DONE.key) })
        main.imageViewSync.performClick()
        waitUntil { db.getPendingLeads().isEmpty() && db.getPendingSurveys().isEmpty() && db.getPendingFiles().isEmpty() }
        assertEquals(listOf(Subscribe.UPLOAD_STARTED.key to true, Subscribe.UPLOAD_DONE.key to true), icon)
        // 1100 ms of looper time after done is enough for the icon tag to turn false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(false, main.imageViewSync.tag)
        assertEquals(listOf("L1", "L2"), server.leads().map { it.leadId }.sorted())
        assertEquals(listOf("L1" to 21), server.surveys().map { it.leadId to it.formId })
        assertEquals(listOf("card.jpg" to "L2"), server.files().map { it.fileName to it.leadId })
        assertFalse(main.textViewSyncBadge.isShown)
        // Both leads now count as uploaded, and the badge is hidden again.
        assertEquals("2", main.textViewLeadsUploaded.text.toString())
    }

    /**
     * Checks that done is broadcast once, after all files are sent.
     */
    @Test
    fun syncOfTwoFilesIsDoneOnceBothAreSent() {
        signIn()
        val db = app.repoManager.eventDb!!
        val main = dashboard()
        waitUntil { db.getSurveyForms()?.size == 2 }
        val card = db.leadForm!!.fields!!.first { it.questionId == 1112 }
        // Both leads are already uploaded, so only their two files are pending.
        for (id in listOf("L3", "L4")) db.insertOrUpdate(storedLead(id, "", uploaded = true).apply {
            files.add(FileAnswer(id, card, 11, photoFile("$id.jpg").path, FormType.LEAD).apply { fileName = "$id.jpg" })
        })
        // Records how many files are still pending at each done broadcast; one entry of 0 means a
        // single done came after both files, not after the first.
        val pendingAtDone = mutableListOf<Int>()
        LocalBroadcastManager.getInstance(main).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { pendingAtDone.add(db.getPendingFiles().size) }
        }, IntentFilter(Subscribe.UPLOAD_DONE.key))
        main.imageViewSync.performClick()
        // Waiting for the request log to empty as well means no request is still in flight when
        // the broadcasts are counted.
        waitUntil { db.getPendingFiles().isEmpty() && RequestLogs.requests.isEmpty() }
        assertEquals(listOf(0), pendingAtDone)
    }

    @Test
    fun aClosedDashboardNoLongerFollowsTheLeads() {
        signIn()
        val controller = dashboardController()
        val db = app.repoManager.eventDb!!
        db.insertOrUpdate(storedLead("L1", "hot", uploaded = false))
        idle()
        assertEquals("1", controller.get().textViewLeadsCreated.text.toString())
        // After destroy, a newly stored lead must leave the count at 1.
        controller.pause().stop().destroy()
        db.insertOrUpdate(storedLead("L2", "hot", uploaded = false))
        idle()
        assertEquals("1", controller.get().textViewLeadsCreated.text.toString())
    }

    /**
     * Checks the work done when the app comes back to the foreground.
     */
    @Test
    fun returningToTheForegroundSendsStatisticsRefreshesDataAndUploads() {
        signIn()
        val db = app.repoManager.eventDb!!
        val controller = dashboardController()
        waitUntil { db.getSurveyForms()?.size == 2 }
        // a statistic a failed send left behind, and a lead saved offline
        app.repoManager.appDb.insertOrUpdate(Statistic("lead_scan").apply { id = 42L })
        db.insertOrUpdate(storedLead("L9", "", uploaded = false))
        // Only the calls made after this point are checked.
        val before = server.calls().size

        // Pause and stop, then restart, start and resume, act as leaving the app and coming back.
        controller.pause().stop()
        controller.restart().start().resume()
        waitUntil { db.getPendingLeads().isEmpty() && app.repoManager.appDb.getPendingStats().isEmpty() }
        // Query strings are cut off before the paths are compared.
        val paths = server.calls().drop(before).map { it.path.substringBefore('?') }
        assertTrue(paths.containsAll(listOf("/api/Client/General", "/api/Client/GetSurveyForms", "/api/LeadForms/AddLeadFormList", "/api/statistics")))
        val stats = server.statistics().filter { it.licenceKey == "MEDX-4721-NOVA" }.map { it.body.get("type").asString }
        // app_launch comes from coming back; lead_scan is the stored one that was sent on the way.
        assertEquals(listOf("app_launch", "lead_scan"), stats.sorted())
        assertEquals(listOf("L9"), server.leads().map { it.leadId })
    }

    // Helpers

    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Runs the main looper tasks due now; delayed ones need idleFor, as used above.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The dashboard, started by the login as the app starts it. */
    private fun dashboard(): MainActivity = dashboardController().get()

    private fun dashboardController(): ActivityController<MainActivity> {
        // On a device the login screen pauses before the dashboard resumes; signIn leaves it resumed.
        AppActivityState.setState(AppState.PAUSED)
        // next() here must be the dashboard intent that the login started.
        return Robolectric.buildActivity(MainActivity::class.java, next()).setup()
    }

    /**
     * The lead carries the current lead form as JSON and one first-name answer of "N" plus the id,
     * so L1 gets NL1.
     */
    private fun storedLead(id: String, rating: String, uploaded: Boolean): Lead {
        val form = app.repoManager.eventDb!!.leadForm!!
        return Lead(id).apply {
            this.form = Gson().toJson(form)
            formId = form.id
            answer = "[{\"questionId\":1102,\"answerType\":\"string\",\"answerValue\":\"N$id\",\"fieldCode\":\"firstName\"}]"
            info = LeadInfo(id).apply { firstName = "N$id"; leadRating = rating }
            createdDate = Date()
            updatedDate = createdDate
            isUploaded = uploaded
        }
    }

    /**
     * Three bytes under the app's image root give a file answer something to upload.
     */
    private fun photoFile(name: String) = File(FileUtils.getImageRootOrCreate(), name).apply { writeBytes(byteArrayOf(9, 8, 7)) }

    /** Writes [bytes] where the capture intent asks, as the camera app does; the file written. */
    private fun cameraWrites(camera: Intent, bytes: ByteArray): File {
        val uri = camera.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The /dcim prefix of the URI path is replaced by DCIM under external storage, so
        // /dcim/a/p.jpg becomes DCIM/a/p.jpg there.
        val file = File(Environment.getExternalStorageDirectory(), "DCIM" + uri.path!!.removePrefix("/dcim"))
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        return file
    }

    private fun exitDialogButton(activity: LeadActivity, id: Int) {
        // The dialog's buttons are found by id in its view, and the looper runs after the click so
        // the choice takes effect.
        activity.supportFragmentManager.findFragmentByTag("form_exit_dialog")!!.view!!.findViewById<View>(id).performClick()
        idle()
    }

    private fun layout(list: RecyclerView) {
        val exactly = View.MeasureSpec.EXACTLY
        // An exact 1080 by 60000 size is tall enough for every row of these lists to be laid out,
        // so each position has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(60000, exactly))
        list.layout(0, 0, 1080, 60000)
    }

    /** Every row of the form's list, laid out at once. */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycleViewList)
        layout(list)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Rows with a TextInputLayout are named by its hint. Other rows use the question text, or its
     * hint when the text is empty.
     */
    private fun title(row: View): String = row.findViewById<TextInputLayout?>(R.id.textInputLayout)?.hint?.toString()
        ?: row.findViewById<TextView>(R.id.textViewQuestion).let { (it.text.takeUnless { t -> t.isNullOrEmpty() } ?: it.hint).toString() }

    private fun choice(row: View, index: Int): View {
        val choices = row.findViewById<RecyclerView>(R.id.recycleViewChoices)
        layout(choices)
        // index is the choice's adapter position in the row's own list.
        return choices.findViewHolderForAdapterPosition(index)!!.itemView.findViewById(R.id.buttonChoice)
    }
}
