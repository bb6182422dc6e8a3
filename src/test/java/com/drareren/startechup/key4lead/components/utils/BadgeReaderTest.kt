/*
 * Checks that BadgeReader.readQR turns each supported badge code into the same Badge values,
 * compared as one list of id, last name, first name, company and email. The plain and encrypted
 * codes are all built from one shared person record, so every format must decode back to the same
 * five values. A code with no known prefix comes back whole as the id.
 */
package com.drareren.startechup.key4lead.components.utils

import com.drareren.startechup.key4lead.components.models.Badge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BadgeReaderTest {

    /**
     * The order of fields here sets the order of every expected list below.
     */
    private fun Badge.fields() = listOf(id, lastName, firstName, company, email)

    private val person = listOf("ID1", "Lee", "Ann", "ACME", "ann@acme.io")
    private val plain = person.joinToString(";")
    /**
     * Each encrypted case passes only if readQR decodes with this same key and flag. Changing
     * appKey, or the event key in one place only, breaks the round trip.
     */
    private fun encrypt(text: String, key: String) = Util.VigenereEncrypt(text, key, false)
    private val appKey = "VIGENERE_KEY" // the key Util.VigenereEncrypt(String) decrypts with

    @Test
    fun plainAndAppKeyFormats() {
        assertEquals(person, BadgeReader.readQR("TE1.0$plain", "").fields())
        assertEquals(person, BadgeReader.readQR("TE1.1" + encrypt(plain, appKey), "").fields())
        // TE1.2 carries a badge key before ';' that is not used
        assertEquals(person, BadgeReader.readQR("TE1.2XYZ;" + encrypt(plain, appKey), "").fields())
    }

    @Test
    fun eventKeyFormatsUseTheGivenKey() {
        // TE1.3 fields: id|firstName|lastName|(skipped)|company|email
        val te13 = encrypt("ID1|Ann|Lee|Mrs|ACME|ann@acme.io", "EVKEY")
        // Here the event key is taken from the second argument. The TE1.1 and TE1.2 cases pass an
        // empty one and still decode.
        assertEquals(person, BadgeReader.readQR("TE1.3$te13", "EVKEY").fields())
        val te14 = encrypt(person.joinToString("|"), "EVKEY")
        assertEquals(person, BadgeReader.readQR("TE1.4XYZ;$te14", "EVKEY").fields())
    }

    @Test
    fun eu11KeepsIdAndNames() {
        // EU11 keeps the id and both names and drops the rest, including the company present in
        // the code, so company and email come back empty.
        assertEquals(listOf("ID1", "Lee", "Ann", "", ""), BadgeReader.readQR("EU11ID1;Mrs;Lee;Ann;ACME", "").fields())
    }

    @Test
    fun unknownCodeIsTheBadgeId() {
        // Thirteen digits with no known prefix become the id unchanged, and every other field is
        // an empty string rather than null.
        assertEquals(listOf("4006381333931", "", "", "", ""), BadgeReader.readQR("4006381333931", "").fields())
    }
}
