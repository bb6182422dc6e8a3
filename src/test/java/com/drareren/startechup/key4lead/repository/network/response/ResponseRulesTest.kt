/*
 * Robolectric tests pinning how Result.error reduces an error body to a code and message, and how
 * ParticipantResponse.toLead fills a lead from participant answers, with and without a form.
 */
package com.drareren.startechup.key4lead.repository.network.response

import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.Question
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseRulesTest {

    /**
     * Flattens the nested error to a (code, message) pair, or null when there is none, so each
     * case is one assertEquals.
     */
    private fun errorOf(body: String?) = Result.error<Any>(body).error?.error?.let { it.code to it.errorMessage }

    @Test
    fun errorBodyIsParsedOrKeptAsMessage() {
        assertEquals(401 to "Bad key", errorOf("""{"error": {"code": 401, "errorMessage": "Bad key"}}"""))
        // A body that is not JSON is expected back as the message with code -1, and a null body
        // gives "Unknown error".
        assertEquals(-1 to "Service Unavailable", errorOf("Service Unavailable"))
        assertEquals(-1 to "Unknown error", errorOf(null))
        // An empty JSON object is expected to give no error at all.
        assertNull(Result.error<Any>("{}").error?.error)
    }

    private val participant = ParticipantResponse(listOf(
        LeadAnswer(0, "string", "P1", "id"),
        LeadAnswer(0, "string", "Ann", "firstName"),
        LeadAnswer(0, "string", "Lee", "lastName"),
        LeadAnswer(0, "string", "ACME", "company"),
        LeadAnswer(0, "string", "B9", "barcode")))

    private fun form(vararg fields: Triple<Int, String, Boolean>) = LeadForm().apply {
        id = 6
        this.fields = RealmList<Question>().apply {
            fields.forEach { (qid, code, shown) -> add(Question().apply { questionId = qid; fieldCode = code; visible = shown }) }
        }
    }

    @Test
    fun participantBecomesLeadAnsweringVisibleQuestions() {
        // Question 2 is hidden and no question asks for company, so the answer list keeps only
        // questions 1 and 5, while info still gets all five values.
        val lead = participant.toLead(form(Triple(1, "firstName", true), Triple(2, "lastName", false), Triple(5, "barcode", true)))

        assertEquals("P1", lead.uuid)
        assertEquals(6, lead.formId)
        assertEquals(false, lead.isUploaded)
        assertEquals(6, lead.getForm().id)
        val info = lead.info!!
        assertEquals(listOf("P1", "Ann", "Lee", "ACME", "B9"), listOf(info.id, info.firstName, info.lastName, info.company, info.barcode))
        assertEquals(listOf(1 to "firstName", 5 to "barcode"), lead.getAnswerList().map { it.questionId to it.fieldCode })
    }

    @Test
    fun participantWithoutFormOrIdKeepsItsBarcode() {
        // Dropping the id answer and passing no form: a generated uuid is expected in both uuid
        // and info.id, formId -1, and only the barcode answer.
        val lead = ParticipantResponse(participant.result.drop(1)).toLead(null)

        assertTrue(lead.uuid.isNotEmpty())
        assertEquals(lead.uuid, lead.info?.id)
        assertEquals(-1, lead.formId)
        assertEquals(listOf("B9"), lead.getAnswerList().map { it.answerValue })
    }
}
