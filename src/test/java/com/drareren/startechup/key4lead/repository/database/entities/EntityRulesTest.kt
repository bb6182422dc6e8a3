/*
 * Checks the entity methods that prepare leads and surveys for upload and printing: the sync flag,
 * the POST maps, the print text, LeadInfo.copy and the posted date format. answeredLead builds a
 * lead whose form and answers are Gson JSON strings, which is what these methods read.
 * currentEvent swaps in an event store with or without a General record. Post and print bodies
 * take the event id, company id and event name from there rather than from the lead.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import com.drareren.startechup.key4lead.components.extensions.toPostString
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.google.gson.Gson
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class EntityRulesTest {

    /**
     * The vararg comes last, so callers that add choices must pass visible by position.
     */
    private fun question(id: Int, title: String, visible: Boolean = true, vararg choices: Pair<Int, String>) =
        Question().apply {
            questionId = id
            this.title = title
            this.visible = visible
            this.choices = RealmList<Choice>().apply {
                choices.forEach { (cid, label) -> add(Choice().apply { choiceId = cid; this.label = label }) }
            }
        }

    /** A lead answered as LeadActivity stores it: form and answers as JSON. */
    private fun answeredLead() = Lead("L1").apply {
        // Questions 1 and 2 have choices, so their answers are choice ids; 4 is hidden and 5 gets
        // no answer, which the print test relies on.
        formId = 4
        createdDate = Date(1_500_000_000_000L)
        info = LeadInfo("L1").apply { barcode = "B1" }
        form = Gson().toJson(LeadForm().apply {
            id = 4
            fields = RealmList<Question>().apply {
                add(question(1, "Interest", true, 11 to "Yes", 12 to "No"))
                add(question(2, "Topics", true, 21 to "Web", 22 to "Print"))
                add(question(3, "Note"))
                add(question(4, "Hidden", false))
                add(question(5, "Unanswered"))
            }
        })
        // Answers take three shapes: one choice id, a list of choice ids, and free text. Question
        // 5 gets none.
        answer = Gson().toJson(listOf(
            LeadAnswer(1, "number", 11, "interest"),
            LeadAnswer(2, "array", listOf(21, 22), "topics"),
            LeadAnswer(3, "text", "call back", "note"),
            LeadAnswer(4, "text", "secret", "hidden")))
    }

    /** Makes the app's current event database one holding (or not) a general record. */
    private fun currentEvent(licence: String, withGeneral: Boolean) {
        val db = EventDatabase.Builder(licence).build()
        // Clearing first stops a General left in this store by an earlier run from deciding the
        // without-General case.
        db.clearAll(General::class.java)
        if (withGeneral) db.insertOrUpdate(General().apply {
            event = Event().apply { id = 12; name = "Expo" }
            exhibitor = Exhibitor().apply { companyId = 34 }
        })
    }

    @Test
    fun leadIsSyncedOnlyWhenLeadFilesAndSurveysAreUploaded() {
        // A null argument leaves that list empty, and an empty list puts no condition on isSynced,
        // so only the lead's own flag then counts.
        fun lead(uploaded: Boolean, fileSynced: Boolean?, surveyUploaded: Boolean?) = Lead("S").apply {
            isUploaded = uploaded
            fileSynced?.let { files.add(FileAnswer().apply { isSynced = it }) }
            surveyUploaded?.let { surveys.add(Survey("S", 1).apply { isUploaded = it }) }
        }
        assertTrue(lead(true, null, null).isSynced)
        assertTrue(lead(true, true, true).isSynced)
        assertFalse(lead(false, true, true).isSynced)
        assertFalse(lead(true, false, true).isSynced)
        assertFalse(lead(true, true, false).isSynced)
    }

    @Test
    fun leadPostBodyCarriesEventCompanyAndForm() {
        currentEvent("rules-post", true)
        val body = answeredLead().toPostBody()

        // eventId comes from the General's event and companyId from its exhibitor, not from the
        // lead.
        assertEquals(12, body["eventId"])
        assertEquals(34, body["companyId"])
        assertEquals("L1", body["leadId"])
        val form = (body["leadForms"] as List<*>).single() as Map<*, *>
        assertEquals(4, form["formId"])
        assertEquals("L1", form["leadId"])
        assertEquals("B1", form["barcode"])
        assertEquals("android", form["deviceType"])
        assertEquals(Date(1_500_000_000_000L).toPostString(), form["createdDate"])
        // updatedDate was never set, so the form map holds null for it.
        assertNull(form["updatedDate"])
        // Answers list only the answered questions 1 to 4, the hidden one included, while
        // questions list all five.
        assertEquals(listOf(1, 2, 3, 4), (form["answers"] as List<*>).map { (it as LeadAnswer).questionId })
        assertEquals(listOf(1, 2, 3, 4, 5), (form["questions"] as List<*>).map { (it as Map<*, *>)["questionId"] })

        currentEvent("rules-post-none", false)
        val bare = answeredLead().toPostBody()
        // With no General record both ids fall back to 0 instead of failing.
        assertEquals(0, bare["eventId"])
        assertEquals(0, bare["companyId"])
    }

    @Test
    fun leadPrintBodyShowsVisibleQuestionsWithChoiceLabels() {
        currentEvent("rules-print", true)
        val lead = answeredLead()
        val lines = lead.toPrintBody().trimEnd('\n').split("\n")

        // Expected layout: event name, blank, heading with the created date, blank, then one
        // "title : value" line per visible question, choice ids replaced by labels joined with ",
        // ". Hidden is left out, and Unanswered shows an empty value.
        assertEquals(listOf("Expo", "", "Contact form - ${lead.createdDate}", "",
            "Interest : Yes", "Topics : Web, Print", "Note : call back", "Unanswered : ", "", "Note : "), lines)

        currentEvent("rules-print-none", false)
        // Without a General the first line falls back to the word Event.
        assertEquals("Event", lead.toPrintBody().lines().first())
    }

    @Test
    fun surveyPostBodySendsEmptyDatesAndQuestions() {
        val survey = Survey("L1", 3).apply { form = Gson().toJson(SurveyForm().apply { formId = 3 }) }
        val body = survey.toPostBody()

        assertEquals(3, body["formId"])
        assertEquals("L1", body["leadId"])
        // Missing survey dates go out as empty strings, whereas the lead form above sends null for
        // updatedDate.
        assertEquals("", body["createdDate"])
        assertEquals("", body["updatedDate"])
        // A form without questions and a survey without answers give empty lists, not nulls.
        assertEquals(emptyList<Any>(), body["questions"])
        assertEquals(emptyList<Any>(), body["answers"])
    }

    @Test
    fun leadInfoCopyKeepsEveryField() {
        val copy = LeadInfo("L1").apply { country = "FR"; email = "ann@x.example"; company = "Acme" }.copy()
        assertEquals(listOf("L1", "FR", "ann@x.example", "Acme"), listOf(copy.id, copy.country, copy.email, copy.company))
    }

    @Test
    fun postedDatesAreUtcWhateverTheDeviceZone() {
        // The default zone is saved and restored in finally, so later tests in the same JVM keep
        // their zone even if the assertion fails.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        try {
            // The expected text is the instant written in UTC with a lowercase z, while the
            // default zone is set ahead of UTC. A formatter using the device zone would therefore
            // print a later hour.
            assertEquals("2017-07-14T02:40:00.000z", Date(1_500_000_000_000L).toPostString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
