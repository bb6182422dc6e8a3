/*
 * Checks how AppDatabase and EventDatabase queries pick and update rows: which rows count as
 * pending, how ids built from lead and form ids are matched, and what empty or unknown ids do.
 * Each event test builds its own store under a separate licence string and first clears the tables
 * it uses. That way rows left by other tests cannot change the expected lists.
 */
package com.drareren.startechup.key4lead.repository.database

import com.drareren.startechup.key4lead.components.FormType
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.repository.database.entities.Question
import com.drareren.startechup.key4lead.repository.database.entities.Statistic
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.network.response.SurveyInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseRulesTest {

    /** An event database for this test alone, with leads A, B, C (barcodes B1, B2, B1) stored. */
    private fun eventDb(licence: String) = EventDatabase.Builder(licence).build().apply {
        // Clearing before inserting makes the store start from the same three leads even when a
        // store with this licence was opened before.
        listOf(Lead::class.java, LeadInfo::class.java, Survey::class.java, FileAnswer::class.java).forEach { clearAll(it) }
        // A and C share barcode B1, so a barcode lookup has to return more than one lead.
        listOf("A" to "B1", "B" to "B2", "C" to "B1").forEach { (uuid, code) ->
            insertOrUpdate(Lead(uuid).apply { info = LeadInfo(uuid).apply { barcode = code } })
        }
    }

    @Test
    fun deleteStatsDeletesOnlyTheGivenIds() {
        val db = AppDatabase.Builder().build()
        // The app store is shared between tests, so statistics written elsewhere would otherwise
        // show up as pending here.
        db.clearAll(Statistic::class.java)
        (1L..3L).forEach { n -> db.insertOrUpdate(Statistic("scan").apply { id = n }) }

        // An empty id list must delete nothing, not everything.
        db.deleteStats(emptyList())
        assertEquals(listOf(1L, 2L, 3L), db.getPendingStats().map { it.id }.sorted())

        db.deleteStats(listOf(1L, 3L))
        assertEquals(listOf(2L), db.getPendingStats().map { it.id })
    }

    @Test
    fun uploadedLeadsLeaveThePendingSet() {
        val db = eventDb("rules-leads")
        // An unknown uuid is skipped without error; only A leaves the pending set.
        db.setLeadsAsUploaded(arrayOf("A", "unknown"))
        assertEquals(listOf("B", "C"), db.getPendingLeads().map { it.uuid }.sorted())
    }

    @Test
    fun leadsByBarcodeMatchTheirInfo() {
        val db = eventDb("rules-barcode")
        assertEquals(listOf("A", "C"), db.getLeadsByBarcode("B1").map { it.uuid }.sorted())
        // A barcode with no lead gives an empty list, not null.
        assertEquals(emptyList<String>(), db.getLeadsByBarcode("B3").map { it.uuid })
    }

    @Test
    fun surveysAreFoundAndMarkedByLeadAndFormIds() {
        val db = eventDb("rules-surveys")
        // Survey ids join lead and form with a hyphen: lead A with form 4 is A-4, as the pending
        // list below shows.
        listOf("A" to 3, "A" to 4, "B" to 3).forEach { (lead, form) -> db.insertOrUpdate(Survey(lead, form)) }

        // Lead A with forms 3 and 9. Survey A-3 exists and is marked uploaded; form 9 has no
        // survey and none is created. A-4 and B-3 stay pending because both the lead id and the
        // form id must match.
        db.setSurveysAsUploaded(arrayOf(SurveyInfo().apply { leadId = "A"; surveyFormIds = listOf(3, 9) }))

        assertEquals(listOf("A-4", "B-3"), db.getPendingSurveys().map { it.id }.sorted())
        assertEquals(true, db.getSurvey("A", 3)?.isUploaded)
        assertNull(db.getSurvey("A", 9))
    }

    @Test
    fun fileMarkedSyncedGetsItsRemotePath() {
        val db = eventDb("rules-files")
        // File ids join lead id, question id, form id and field code with hyphens, so this photo
        // is A-12-3-photo.
        val photo = FileAnswer("A", Question().apply { questionId = 12; fieldCode = "photo" }, 3, "/p.jpg", FormType.LEAD)
        // With no field code the id ends in a hyphen: A-13-3-.
        val card = FileAnswer("A", Question().apply { questionId = 13 }, 3, "/c.jpg", FormType.LEAD)
        db.insertOrUpdate(photo)
        db.insertOrUpdate(card)

        db.setFileAsSynced("A-12-3-photo", "http://files/p.jpg", true)
        // An id with no matching file changes nothing and adds no row.
        db.setFileAsSynced("unknown", "http://files/x.jpg", true)

        assertEquals(listOf("A-13-3-"), db.getPendingFiles().map { it.id })
        val synced = db.getAll(FileAnswer::class.java).single { it.id == "A-12-3-photo" }
        assertEquals("http://files/p.jpg", synced.remotePath)
    }

    @Test
    fun surveyAddedToItsLeadOnly() {
        val db = eventDb("rules-add-survey")
        // An unknown lead gets nothing, and its survey is not stored on its own either, as the
        // last assertion shows only B-5.
        db.addSurveyToLead("unknown", Survey("unknown", 5))
        db.addSurveyToLead("B", Survey("B", 5))

        val lead = db.getLead("B")!!
        assertEquals(listOf("B-5"), lead.surveys.map { it.id })
        // Adding a survey also records its form id in the lead's info forms.
        assertEquals(listOf(5), lead.info?.forms?.toList())
        assertEquals(listOf("B-5"), db.getAll(Survey::class.java).map { it.id })
    }
}
