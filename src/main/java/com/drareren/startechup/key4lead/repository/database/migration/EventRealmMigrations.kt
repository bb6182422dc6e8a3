/*
 * Brings an event database up to the current schema in one call. Each numbered step runs when the
 * stored version is below its threshold, and the steps run in ascending order, so an old file
 * passes through every later step. Each step looks up a class by its simple name and skips it when
 * the class is absent. Additions are guarded with hasField or contains, so running a step again
 * changes nothing. Version 9 also rewrites stored rows, turning a text dateAdded into Date fields
 * before removing it. equals and hashCode make all instances interchangeable.
 */
package com.drareren.startechup.key4lead.repository.database.migration

import android.util.Log
import com.drareren.startechup.key4lead.repository.database.entities.Dashboard
import com.drareren.startechup.key4lead.repository.database.entities.Email
import com.drareren.startechup.key4lead.repository.database.entities.Event
import com.drareren.startechup.key4lead.repository.database.entities.EventSettings
import com.drareren.startechup.key4lead.repository.database.entities.Exhibitor
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmObjectSchema
import java.util.Calendar
import java.util.Date

class EventRealmMigrations : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        Log.d("EventRealmMigrations", "oldVersion: $oldVersion newVersion: $newVersion")
        // When the target version is equal to or lower than the stored version, the file is left
        // untouched, so every step below runs only on a real upgrade.
        if (newVersion > oldVersion) {
            // Migrate LeadInfo table
            var leadInfoSchema = realm.schema[LeadInfo::class.java.simpleName]
            // The barcode step has no version check, so it runs on every upgrade; hasField makes
            // it a no-op once the field exists.
            leadInfoSchema?.let {
                if (!it.hasField("barcode")) {
                    it.addField("barcode", String::class.java, FieldAttribute.REQUIRED)
                }
            }

            // apply version 4 migrations
            if (oldVersion < 4) {
                // Version 4 changes are delegated to V4Migration and run after the barcode step
                // and before the version 5 changes.
                V4Migration().startMigration(realm)
            }

            // Example: a file at version 4 skips the V4Migration call but runs this step and every
            // later step through version 9.
            if (oldVersion < 5) {
                // Migrate EventSettings table
                var eventSettingsSchema = realm.schema[EventSettings::class.java.simpleName]
                eventSettingsSchema?.let {
                    // The language field is removed only when it is present, so a file that never
                    // had it passes through unchanged.
                    if (it.hasField("language"))
                        it.removeField("language")
                }

                // Migrate Event table
                var eventSchema = realm.schema[Event::class.java.simpleName]
                eventSchema?.let {
                    if (!it.hasField("scanMode"))
                        it.addField("scanMode", String::class.java, FieldAttribute.REQUIRED)
                }
                // Migrate Dashboard table
                var dashboardSchema = realm.schema[Dashboard::class.java.simpleName]
                dashboardSchema?.let {
                    if (!it.hasField("dateModified"))
                        it.addField("dateModified", String::class.java, FieldAttribute.REQUIRED)
                }
                // Migrate Event table
                var eventDateSchema = realm.schema[Event::class.java.simpleName]
                // This looks up the same Event class again and adds its dateModified field,
                // alongside the scanMode added above.
                eventDateSchema?.let {
                    if (!it.hasField("dateModified"))
                        it.addField("dateModified", String::class.java, FieldAttribute.REQUIRED)
                }

                // Migrate Exhibitor table
                var exhibitorSchema = realm.schema[Exhibitor::class.java.simpleName]
                exhibitorSchema?.let {
                    if (!it.hasField("dateModified"))
                        it.addField("dateModified", String::class.java, FieldAttribute.REQUIRED)
                }
            }

            if (oldVersion < 6) {
                // The whole block, including the General.email link, runs only when Email does not
                // yet exist, so a file that already has Email gets no email link from this step.
                if (!realm.schema.contains(Email::class.java.simpleName)) {
                    val emailEventSchema = realm.schema.create(Email::class.java.simpleName)
                    emailEventSchema?.let {
                        // Email rows are keyed by an Int primary key, and the remaining fields are
                        // required, so they cannot hold null.
                        it.addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                        it.addField("dateModified", String::class.java, FieldAttribute.REQUIRED)
                        it.addField("onSync", Boolean::class.java, FieldAttribute.REQUIRED)
                        it.addField("onSyncLabel", String::class.java, FieldAttribute.REQUIRED)
                    }
                    emailEventSchema?.let {
                        var generalEventSchema = realm.schema[General::class.java.simpleName]
                        generalEventSchema?.let {
                            if (!it.hasField("email")) {
                                // This is a single-object link: each General row can point to one
                                // Email, and the link stays null until it is set.
                                it.addRealmObjectField("email", emailEventSchema)
                            }
                        }
                    }
                }
            }

            if (oldVersion < 7) {
                if (!realm.schema.contains(FileAnswer::class.java.simpleName)) {
                    val answerEventSchema = realm.schema.create(FileAnswer::class.java.simpleName)
                    answerEventSchema?.let {
                        // The String primary key is also marked required, so id can never be null.
                        it.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY).setRequired("id", true)
                        it.addField("leadId", String::class.java, FieldAttribute.REQUIRED)
                        it.addField("questionId", Int::class.java, FieldAttribute.REQUIRED)
                        it.addField("questionFormId", Int::class.java, FieldAttribute.REQUIRED)
                        it.addField("questionFieldCode", String::class.java, FieldAttribute.REQUIRED)
                        it.addField("fileName", String::class.java, FieldAttribute.REQUIRED)
                        it.addField("localPath", String::class.java, FieldAttribute.REQUIRED)
                        // remotePath is the only optional field here, so a file answer can exist
                        // without a remote path.
                        it.addField("remotePath", String::class.java)
                        it.addField("isSynced", Boolean::class.java, FieldAttribute.REQUIRED)
                        it.addField("formType", String::class.java, FieldAttribute.REQUIRED)
                    }
                    answerEventSchema?.let {
                        var leadEventSchema = realm.schema[Lead::class.java.simpleName]
                        leadEventSchema?.let {
                            if (!it.hasField("files")) {
                                // This list field lets each Lead hold many FileAnswer rows; Survey
                                // receives an identical list below.
                                it.addRealmListField("files", answerEventSchema)
                            }
                        }

                        var surveyEventSchema = realm.schema[Survey::class.java.simpleName]
                        surveyEventSchema?.let {
                            if (!it.hasField("files")) {
                                it.addRealmListField("files", answerEventSchema)
                            }
                        }
                    }
                }
            }

            if (oldVersion < 8) {
                // Migrate Event table
                var eventSchema = realm.schema[Event::class.java.simpleName]
                eventSchema?.let {
                    if (!it.hasField("username"))
                        it.addField("username", String::class.java, FieldAttribute.REQUIRED)
                }
            }

            if (oldVersion < 9) {
                var leadSchema = realm.schema[Lead::class.java.simpleName]
                leadSchema?.let {
                    if (!it.hasField("updatedDate"))
                        // Both Date fields are nullable, so rows whose dateAdded is null or empty
                        // keep null dates after the transform.
                        it.addField("updatedDate", Date::class.java)
                    if (!it.hasField("createdDate"))
                        it.addField("createdDate", Date::class.java)

                    // This runs for every existing Lead row and reads dateAdded as epoch
                    // milliseconds. For example, "60000" becomes a Date one minute after the Unix
                    // epoch, which is written to both createdDate and updatedDate.
                    it.transform(RealmObjectSchema.Function {
                        val dateAdded = it.getString("dateAdded")
                        if (!dateAdded.isNullOrEmpty()) {
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = dateAdded.toLong()
                            it.setDate("createdDate", calendar.time)
                            it.setDate("updatedDate", calendar.time)
                        }
                    })
                    // The removal must come after transform, because the transform still reads
                    // dateAdded.
                    it.removeField("dateAdded")
                }

                var surveySchema = realm.schema[Survey::class.java.simpleName]
                surveySchema?.let {
                    if (!it.hasField("updatedDate"))
                        it.addField("updatedDate", Date::class.java)
                    if (!it.hasField("createdDate"))
                        it.addField("createdDate", Date::class.java)

                    // Survey rows get the same conversion as the Lead rows above.
                    it.transform(RealmObjectSchema.Function {
                        val dateAdded = it.getString("dateAdded")
                        if (!dateAdded.isNullOrEmpty()) {
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = dateAdded.toLong()
                            it.setDate("createdDate", calendar.time)
                            it.setDate("updatedDate", calendar.time)
                        }
                    })
                    it.removeField("dateAdded")
                }
            }
        }
    }

    /**
     * Equality depends only on the class, so any two instances are equal and hash alike, and Realm
     * configurations built with separate instances compare as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return this.javaClass == other?.javaClass
    }

    override fun hashCode(): Int {
        return this.javaClass.hashCode()
    }
}
