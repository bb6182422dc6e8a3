/*
 * Writes Realm stores at older schema versions through DynamicRealm, with class schemas and rows
 * built by hand. It then opens them through AppDatabase and EventDatabase, whose current
 * configurations must migrate them, and checks the migrated values. writeOld fixes the file name
 * and old version, and the row and set helpers fill objects field by field. choiceClass and
 * questionClass rebuild the old question and choice shapes used by both lead and survey forms.
 * File names must match what the builders open: appDb.realm, and event-<licence>Db.realm for an
 * event store.
 */
package com.drareren.startechup.key4lead.repository.database.migration

import com.drareren.startechup.key4lead.repository.database.AppDatabase
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.modules.AppModule
import com.drareren.startechup.key4lead.repository.database.modules.EventModule
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute.PRIMARY_KEY
import io.realm.FieldAttribute.REQUIRED
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmObjectSchema
import io.realm.RealmSchema
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Stores written at an older schema version through the dynamic API, then opened by the app's
 * databases, whose configurations carry the migrations. The Realm stand-in keeps one store per
 * name for the class loader; instrumenting this package gives the class its own sandbox, so
 * appDb.realm is still unopened whatever ran before.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.drareren.startechup.key4lead.repository.database.migration"])
class MigrationTest {

    /**
     * Short aliases for the field types passed to addField.
     */
    private val int = Int::class.java
    private val bool = Boolean::class.java
    private val str = String::class.java

    /**
     * The version written here is the old version the later open starts from, so it decides which
     * migration steps run.
     */
    private fun writeOld(name: String, version: Long, module: Any, block: (DynamicRealm) -> Unit) {
        // The name must equal the file the app builder opens later; otherwise the builder would
        // open a new empty store and no migration would run.
        val config = RealmConfiguration.Builder().name(name).schemaVersion(version).modules(module).build()
        val realm = DynamicRealm.getInstance(config)
        // Schema changes and row creation both happen in this one transaction, since a dynamic
        // realm only allows them inside a write transaction.
        realm.executeTransaction { block(it) }
    }

    /**
     * For classes with a primary key, createObject needs the key up front.
     */
    private fun DynamicRealm.row(cls: String, key: Any, vararg values: Pair<String, Any?>) =
        createObject(cls, key).apply { set(*values) }

    /**
     * For answer classes that have no primary key.
     */
    private fun DynamicRealm.row(cls: String, vararg values: Pair<String, Any?>) =
        createObject(cls).apply { set(*values) }

    /**
     * Each value goes to the typed setter matching its runtime type. Any other type, null
     * included, matches no branch and is skipped, so that field keeps its default.
     */
    private fun DynamicRealmObject.set(vararg values: Pair<String, Any?>) {
        for ((field, value) in values) when (value) {
            is String -> setString(field, value)
            is Int -> setInt(field, value)
            is Boolean -> setBoolean(field, value)
            is DynamicRealmObject -> setObject(field, value)
            is List<*> -> setList(field, RealmList<DynamicRealmObject>().apply { value.forEach { add(it as DynamicRealmObject) } })
        }
    }

    @Test
    fun appDatabaseFromVersion0() {
        // The version 0 Login has no username or loginDate; the migration adds them.
        writeOld("appDb.realm", 0L, AppModule()) { realm ->
            realm.schema.create("Login")
                .addField("licenseKey", str, PRIMARY_KEY).addField("iconUrl", str)
                .addField("eventId", int).addField("eventName", str, REQUIRED)
            // K2 is written before K1, so the expected K1, K2 order cannot come from insertion
            // order.
            realm.row("Login", "K2", "eventId" to 2, "eventName" to "Zoo fair")
            // Only K1 gets an iconUrl; K2's is left unset.
            realm.row("Login", "K1", "eventId" to 1, "eventName" to "Art expo", "iconUrl" to "icon1")
        }

        // Building the app database opens appDb.realm at the current version, which runs the
        // migration from 0.
        val logins = AppDatabase.Builder().build().loginList

        assertEquals(listOf("K1", "K2"), logins.map { it.licenseKey })
        assertEquals(listOf(1, 2), logins.map { it.eventId })
        assertEquals("icon1", logins[0].iconUrl)
        // the migration's required fields start empty on stored rows
        assertEquals(listOf("", ""), logins.map { it.username })
        assertEquals(listOf("", ""), logins.map { it.loginDate })
    }

    /**
     * The class name comes from the caller, so lead and survey forms each get their own copy of
     * the old choice shape.
     */
    private fun RealmSchema.choiceClass(name: String) = create(name)
        .addField("choiceId", int, PRIMARY_KEY).addField("action", str)
        .addField("label", str, REQUIRED).addField("order", int)

    /**
     * Old question shape, linked to the choice class passed in.
     */
    private fun RealmSchema.questionClass(name: String, choices: RealmObjectSchema) = create(name)
        .addField("questionId", int, PRIMARY_KEY).addField("formId", int)
        .addField("title", str, REQUIRED).addField("type", str, REQUIRED)
        .addField("inputType", str).addField("fieldCode", str).addField("allowOther", bool)
        .addField("order", int).addField("visible", bool).addRealmListField("choices", choices)

    /**
     * Sets every field a question row needs. fieldCode is f plus the id, so 101 gives f101, which
     * the lead answer for 101 carries too.
     */
    private fun DynamicRealm.question(cls: String, id: Int, formId: Int, title: String, choices: List<DynamicRealmObject>) =
        row(cls, id, "formId" to formId, "title" to title, "type" to "radio", "fieldCode" to "f$id",
            "visible" to true, "order" to 1, "choices" to choices)

    @Test
    fun eventDatabaseFromVersion3() {
        // The key names the store file and is used by no other test.
        val key = "migration-v3"
        writeOld("event-${key}Db.realm", 3L, EventModule()) { realm ->
            val s = realm.schema
            // At version 3 LeadForm is keyed by dbId, with the form id in its own field.
            val leadForm = s.create("LeadForm").addField("dbId", int, PRIMARY_KEY).addField("id", int)
                .addField("dateModified", str, REQUIRED)
                .addRealmListField("fields", s.questionClass("LeadFormField", s.choiceClass("LeadFormChoice")))
            val surveyForm = s.create("SurveyForm").addField("formId", int, PRIMARY_KEY)
                .addField("title", str, REQUIRED).addField("order", int).addField("dateModified", str, REQUIRED)
                .addRealmListField("questions", s.questionClass("SurveyQuestion", s.choiceClass("SurveyChoice")))
            val info = s.create("LeadInfo").addField("id", str, PRIMARY_KEY)
                .addField("firstName", str, REQUIRED).addField("lastName", str, REQUIRED)
            val leadValue = s.create("LeadFieldAnswer").addField("fieldId", int)
                .addField("fieldValueType", str, REQUIRED).addField("fieldValue", str, REQUIRED)
                .addField("fieldCode", str).addField("otherAnswer", str)
            // At version 3 leads live in LeadAnswer, keyed by regId, with the contact in LeadInfo
            // and the answers as field-value rows. The assertions on db.leads show how these map
            // onto the current Lead.
            s.create("LeadAnswer").addField("regId", str, PRIMARY_KEY).addField("leadFormId", int)
                .addField("dateAdded", str, REQUIRED).addField("isUploaded", bool)
                .addRealmObjectField("leadInfo", info).addRealmListField("values", leadValue)
            val surveyValue = s.create("SurveyFieldAnswer").addField("id", int)
                .addField("dataType", str, REQUIRED).addField("answer", str, REQUIRED).addField("others", str)
            // SurveyAnswer ids join lead and form, here L1-7, which is how getSurvey("L1", 7)
            // finds the migrated row.
            s.create("SurveyAnswer").addField("id", str, PRIMARY_KEY).addField("leadId", str, REQUIRED)
                .addField("surveyFormId", int).addField("isUploaded", bool).addRealmListField("values", surveyValue)
            val event = s.create("Event").addField("id", int, PRIMARY_KEY).addField("name", str, REQUIRED)
            // Exhibitor has no companyId at this version; the test expects it to come out as 0.
            val exhibitor = s.create("Exhibitor").addField("id", int, PRIMARY_KEY).addField("companyName", str, REQUIRED)
            s.create("EventSettings").addField("id", int, PRIMARY_KEY).addField("language", str, REQUIRED)
            s.create("General").addField("id", int, PRIMARY_KEY)
                .addRealmObjectField("event", event).addRealmObjectField("exhibitor", exhibitor)

            // Choice ids 11 and 12 are what the migrated lead form field must still list, each
            // tied to question 101.
            val yes = realm.row("LeadFormChoice", 11, "label" to "Yes", "order" to 1)
            val no = realm.row("LeadFormChoice", 12, "label" to "No", "order" to 2)
            realm.row("LeadForm", 1, "id" to 1, "dateModified" to "d1",
                "fields" to listOf(realm.question("LeadFormField", 101, 1, "Interest", listOf(yes, no))))
            val hot = realm.row("SurveyChoice", 21, "label" to "Hot", "order" to 1)
            realm.row("SurveyForm", 7, "title" to "Visit", "order" to 1, "dateModified" to "d7",
                "questions" to listOf(realm.question("SurveyQuestion", 201, 7, "Rating", listOf(hot))))
            // dateAdded holds epoch milliseconds as text; after migration both createdDate and
            // updatedDate carry that instant.
            realm.row("LeadAnswer", "L1", "leadFormId" to 1, "dateAdded" to "1500000000000", "isUploaded" to true,
                "leadInfo" to realm.row("LeadInfo", "L1", "firstName" to "Ann", "lastName" to "Lee"),
                "values" to listOf(
                    realm.row("LeadFieldAnswer", "fieldId" to 101, "fieldValueType" to "number", "fieldValue" to "12", "fieldCode" to "f101"),
                    realm.row("LeadFieldAnswer", "fieldId" to 102, "fieldValueType" to "array", "fieldValue" to "[11,12]"),
                    realm.row("LeadFieldAnswer", "fieldId" to 103, "fieldValueType" to "text", "fieldValue" to "hello")))
            realm.row("SurveyAnswer", "L1-7", "leadId" to "L1", "surveyFormId" to 7,
                "values" to listOf(realm.row("SurveyFieldAnswer", "id" to 201, "dataType" to "number", "answer" to "x", "others" to "o")))
            realm.row("General", 1, "event" to realm.row("Event", 5, "name" to "Expo"),
                "exhibitor" to realm.row("Exhibitor", 1, "companyName" to "ACME"))
            realm.row("EventSettings", 1, "language" to "fr")
        }

        // Opening the store under the same key runs the migration from version 3.
        val db = EventDatabase.Builder(key).build()

        val lead = db.leads.single()
        assertEquals("L1", lead.uuid)
        assertEquals(1, lead.formId)
        assertEquals(true, lead.isUploaded)
        assertEquals(1500000000000L, lead.createdDate?.time)
        assertEquals(1500000000000L, lead.updatedDate?.time)
        // fullName puts the last name first, then a comma and the first name.
        assertEquals("Lee, Ann", lead.info?.fullName)
        // barcode did not exist at version 3 and starts as an empty string.
        assertEquals("", lead.info?.barcode)
        // number -> int, array text -> int list, other types keep the text (Gson reads numbers back as Double)
        assertEquals(listOf<Any?>(12.0, listOf(11.0, 12.0), "hello"), lead.getAnswerList().map { it.answerValue })
        assertEquals(listOf(101, 102, 103), lead.getAnswerList().map { it.questionId })
        assertEquals("f101", lead.getAnswerList()[0].fieldCode)
        assertEquals(listOf("Yes", "No"), lead.getForm().fields!!.single().choices!!.map { it.label })
        // Old leads had no file answers, so the files list starts empty.
        assertEquals(0, lead.files.size)

        val survey = db.getSurvey("L1", 7)!!
        assertEquals(7, survey.formId)
        assertEquals(false, survey.isUploaded)
        // The old survey stored no date, so createdDate stays null and is not filled in.
        assertNull(survey.createdDate)
        // a number that does not parse becomes -1
        assertEquals(listOf<Any?>(-1.0), survey.answerList.map { it.answerValue })
        assertEquals("o", survey.answerList[0].others)
        assertEquals("Visit", survey.getForm().title)
        assertEquals("Hot", survey.getForm().questions!!.single().choices!!.single().label)

        val field = db.leadForm!!.fields!!.single()
        assertEquals(101 to "Interest", field.questionId to field.title)
        assertEquals(listOf(11, 12), field.choices!!.map { it.choiceId })
        // Each migrated choice gets its parent question's id, here 101 for both.
        assertEquals(listOf(101), field.choices!!.map { it.questionId }.distinct())
        assertEquals("Rating", db.getForm(7)!!.questions!!.single().title)

        val general = db.general!!
        assertEquals("Expo", general.event?.name)
        // scanMode and companyId did not exist at version 3 and come out as an empty string and 0;
        // email stays null.
        assertEquals("", general.event?.scanMode)
        assertEquals("ACME", general.exhibitor?.companyName)
        assertEquals(0, general.exhibitor?.companyId)
        assertNull(general.email)
        assertEquals(1, db.eventSettings?.id)
    }
}
