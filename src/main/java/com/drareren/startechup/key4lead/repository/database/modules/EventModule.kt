/*
 * Declares which entity classes make up the event database schema, kept apart from the Login and
 * Statistic classes that AppModule lists.
 */
package com.drareren.startechup.key4lead.repository.database.modules

import com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages
import com.drareren.startechup.key4lead.repository.database.entities.Choice
import com.drareren.startechup.key4lead.repository.database.entities.CreateMode
import com.drareren.startechup.key4lead.repository.database.entities.CreationMode
import com.drareren.startechup.key4lead.repository.database.entities.Dashboard
import com.drareren.startechup.key4lead.repository.database.entities.Email
import com.drareren.startechup.key4lead.repository.database.entities.Event
import com.drareren.startechup.key4lead.repository.database.entities.EventLanguage
import com.drareren.startechup.key4lead.repository.database.entities.EventSettings
import com.drareren.startechup.key4lead.repository.database.entities.Exhibitor
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Language
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.repository.database.entities.Question
import com.drareren.startechup.key4lead.repository.database.entities.SettingValue
import com.drareren.startechup.key4lead.repository.database.entities.Survey
import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm
import io.realm.annotations.RealmModule

/**
 * Only the listed classes enter the schema of a Realm opened with this module. Email and
 * FileAnswer are listed because migration steps 6 and 7 create them in existing files. Adding or
 * changing an entity here therefore also needs a matching step in EventRealmMigrations.
 */
@RealmModule(classes = [AttendeesLanguages ::class, CreationMode::class, CreateMode::class, Dashboard::class, Event::class, EventLanguage::class,
        Exhibitor::class, General::class, Language::class, LeadForm::class, LeadInfo::class, SettingValue::class, SurveyForm::class, EventSettings::class,
        Question::class, Choice::class, Lead::class, Survey::class, Email::class, FileAnswer::class])
class EventModule {
}
