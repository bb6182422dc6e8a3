/*
 * Opens a separate Realm file for each license key and reads or updates that event's settings,
 * forms, leads, surveys and file answers. The Builder names the file after the key and uses schema
 * version 9 with its own migration and module. Building stores the instance in the companion, so
 * getInstance returns null before any build and afterwards returns the database for the last key
 * built. Single-object lookups such as getLead, getForm, getSurvey and leadForm copy the object
 * out and then close the Realm, so callers get detached objects. The list and count queries
 * instead return live results from a Realm left open. Updates are done in transactions keyed by
 * uuid or by a composite survey id.
 */
package com.drareren.startechup.key4lead.repository.database

import com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages
import com.drareren.startechup.key4lead.repository.database.entities.CreationMode
import com.drareren.startechup.key4lead.repository.database.entities.EventSettings
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm
import com.drareren.startechup.key4lead.repository.database.migration.EventRealmMigrations
import com.drareren.startechup.key4lead.repository.database.modules.EventModule
import com.drareren.startechup.key4lead.repository.network.response.SurveyInfo

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.kotlin.where

class EventDatabase private constructor(private val config: RealmConfiguration) : BaseDatabase(config) {
    class Builder(licenseKey: String) {
        /**
         * License key "ABC" gives the file name "event-ABCDb.realm", so each key has its own data.
         */
        private val config = RealmConfiguration.Builder()
                .name("event-${licenseKey}Db.realm")
                .schemaVersion(9L)
                .migration(EventRealmMigrations())
                .modules(EventModule())
                .build()

        /**
         * Replaces the shared instance, so building for a second license key makes getInstance
         * return that key's database.
         */
        fun build(): EventDatabase {
            database = EventDatabase(config)
            return database!!
        }
    }

    val general: General? get() {
        return Realm.getInstance(config).where(General::class.java).findFirst()
    }

    val creationModes: CreationMode? get() {
        return Realm.getInstance(config).where(CreationMode::class.java).findFirst()
    }

    /**
     * copyFromRealm detaches the form before use closes the Realm, so the returned object stays
     * readable afterwards.
     */
    val leadForm: LeadForm? get() {
        val realm = Realm.getInstance(config) ?: return null
        realm.use {
            val form = realm.where<LeadForm>().findFirst() ?: return null
            return realm.copyFromRealm(form)
        }
    }

    val leads: RealmResults<Lead> get() {
        return Realm.getInstance(config).where(Lead::class.java).findAll()
    }

    /**
     * Filters through the info link, matching leads whose info barcode equals the given value.
     */
    fun getLeadsByBarcode(barcode: String): RealmResults<Lead> {
        return Realm.getInstance(config)
                .where(Lead::class.java)
                .equalTo("info.barcode", barcode)
                .findAll()
    }

    /**
     * Selects leads whose isUploaded flag is still false; setLeadsAsUploaded is what sets that
     * flag.
     */
    fun getPendingLeads(): RealmResults<Lead> {
        return Realm.getInstance(config)
                .where(Lead::class.java)
                .equalTo("isUploaded", false)
                .findAll()
    }

    /**
     * Selects file answers not yet marked as synced; setFileAsSynced is what changes this flag.
     */
    fun getPendingFiles(): RealmResults<FileAnswer> {
        return Realm.getInstance(config)
                .where(FileAnswer::class.java)
                .equalTo("isSynced", false)
                .findAll()
    }

    fun getPendingSurveys(): RealmResults<Survey> {
        return Realm.getInstance(config)
                .where(Survey::class.java)
                .equalTo("isUploaded", false)
                .findAll()
    }

    /**
     * Returns a detached copy of the lead with this uuid, or null when none exists.
     */
    fun getLead(uuid: String): Lead? {
        val realm = Realm.getInstance(config) ?: return null
        realm.use {
            val lead = realm.where<Lead>()
                    .equalTo("uuid", uuid)
                    .findFirst() ?: return null

            return realm.copyFromRealm(lead)
        }
    }

    /**
     * Counts LeadInfo rows rather than Lead rows, and reports true when at least one matches.
     */
    fun isBarcodeExist(barcode: String): Boolean {
        return Realm.getInstance(config)
                .where(LeadInfo::class.java)
                .equalTo("barcode", barcode)
                .count() > 0
    }

    fun isIdExist(id: String): Boolean {
        return Realm.getInstance(config)
                .where(LeadInfo::class.java)
                .equalTo("id", id)
                .count() > 0
    }

    fun getSurveyForms(): List<SurveyForm>? {
        return Realm.getInstance(config)
                .where(SurveyForm::class.java)
                .findAll()
    }

    /**
     * Records the remote path and the sync flag together on the file answer with this id; an
     * unknown id changes nothing.
     */
    fun setFileAsSynced(id: String, remoteUrl: String?, isSynced: Boolean) {
        val realm = Realm.getInstance(config)
        realm.executeTransaction {
            val answer = it.where(FileAnswer::class.java)
                    .equalTo("id", id)
                    .findFirst()

            answer?.remotePath = remoteUrl
            answer?.isSynced = isSynced
        }
        realm.close()
    }

    fun getForm(id: Int): SurveyForm? {
        val realm = Realm.getInstance(config) ?: return null
        realm.use {
            val form = realm.where<SurveyForm>().equalTo("formId", id).findFirst()
                    ?: return null

            return realm.copyFromRealm(form)
        }
    }

    val attendeesLanguages: AttendeesLanguages? get() {
        return Realm.getInstance(config).where(AttendeesLanguages::class.java).findFirst()
    }

    /**
     * Survey ids combine the lead id and the form id: lead "L1" with form 4 is looked up as
     * "L1-4".
     */
    fun getSurvey(leadId: String, formId: Int): Survey? {
        val realm = Realm.getInstance(config) ?: return null
        realm.use {
            val survey = realm.where<Survey>()
                    .equalTo("id", "$leadId-$formId")
                    .findFirst() ?: return null

            return realm.copyFromRealm(survey)
        }
    }

    val eventSettings: EventSettings? get() {
        return Realm.getInstance(config)
                .where(EventSettings::class.java)
                .findFirst()
    }

    /**
     * Appends the form id to the lead's info forms and the survey to its surveys in one
     * transaction; if no lead has this uuid, both steps are skipped.
     */
    fun addSurveyToLead(uuid: String, survey: Survey) {
        val realm = Realm.getInstance(config)
        realm
                .executeTransaction {
                    val lead = it.where<Lead>()
                            .equalTo("uuid", uuid)
                            .findFirst()

                    lead?.info?.forms?.add(survey.formId)

                    lead?.surveys?.add(survey)
                }
        realm.close()
    }

    /**
     * Every uuid is marked inside one transaction, so all the flags are committed together;
     * unknown uuids are skipped.
     */
    fun setLeadsAsUploaded(ids: Array<String>) {
        val realm = Realm.getInstance(config)
        realm
                .executeTransaction {
                    for (uuid in ids) {
                        val lead = it.where<Lead>()
                                .equalTo("uuid", uuid)
                                .findFirst()

                        lead?.isUploaded = true
                    }
                }
        realm.close()
    }

    /**
     * Rebuilds each composite survey id from the lead id and each listed form id, for example lead
     * "L1" with forms 2 and 5 gives "L1-2" and "L1-5", and marks each matching survey as uploaded.
     */
    fun setSurveysAsUploaded(ids: Array<SurveyInfo>) {
        val realm = Realm.getInstance(config)
        realm
                .executeTransaction {
                    for (item in ids) {
                        for(formId in item.surveyFormIds){
                            val id = formId.toInt()
                            val survey = it.where<Survey>()
                                    .equalTo("id", "${item.leadId}-$id")
                                    .findFirst()

                            survey?.isUploaded = true
                        }
                    }
                }
        realm.close()
    }

    /**
     * Changes only the first EventSettings row, and does nothing when no settings are stored.
     */
    fun setScanMode(code: String) {
        val realm = Realm.getInstance(config)
        realm
                .executeTransaction {
                    val settings = it.where<EventSettings>().findFirst()
                    settings?.scanMode = code
                }
        realm.close()
    }

    /**
     * Sets the printer flag on the first EventSettings row, if one exists.
     */
    fun enablePrinting(enable: Boolean) {
        val realm = Realm.getInstance(config)
        realm
                .executeTransaction {
                    val settings = it.where<EventSettings>().findFirst()
                    settings?.isPrinterEnabled = enable
                }
        realm.close()
    }

    companion object {
        private var database: EventDatabase? = null

        fun getInstance(): EventDatabase? {
            return database
        }
    }
}
