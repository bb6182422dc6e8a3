/*
 * Bundles the preference store, the API client and the app database with an optional per-license
 * event database that caches event data. The Builder creates the manager and, when a session event
 * is already stored, opens the event database for that event's license key. The fetch methods hand
 * each API response to the caller's callback. Before they do, they clear cached event tables that
 * the response makes stale. Every event-database step goes through a nullable reference, so it is
 * skipped when no database has been opened or after clearLoginSession.
 */
package com.drareren.startechup.key4lead.repository.managers

import android.content.Context

import com.drareren.startechup.key4lead.repository.database.AppDatabase
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.entities.CreationMode
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Language
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import com.drareren.startechup.key4lead.repository.database.entities.Login
import com.drareren.startechup.key4lead.repository.database.entities.SurveyForm
import com.drareren.startechup.key4lead.repository.network.ApiClient
import com.drareren.startechup.key4lead.repository.network.response.SurveyFormResponse

class RepoManager private constructor(
  val pref: SharedPrefManager,
  val api: ApiClient,
  val appDb: AppDatabase
) {
  /**
   * Stays null until setupDatabaseFor runs, so each `eventDb?.` call below does nothing while no
   * license database is open.
   */
  var eventDb: EventDatabase? = null

  class Builder(context: Context) {
    private val pref: SharedPrefManager = SharedPrefManager.getInstance(context)
    fun build(): RepoManager {
      val repo = RepoManager(pref, ApiClient.getInstance(), AppDatabase.Builder().build())
      val session = pref.getSessionEvent()
      if (session != null) {
        repo.setupDatabaseFor(session.licenseKey)
      }
      return repo
    }
  }

  /**
   * Replaces any event database already held with one built for this license key.
   */
  fun setupDatabaseFor(license: String) {
    eventDb = EventDatabase.Builder(license).build()
  }

  /**
   * Removes the stored token and event and drops the database reference, so a later Builder.build
   * finds no session and opens no event database.
   */
  fun clearLoginSession(){
    pref.removeSession()
    eventDb = null
  }

  fun rememberLogin(login: Login) {
    appDb.insertOrUpdate(login)
  }

  /**
   * An error response is passed on with the cache untouched. A successful one first clears cached
   * SurveyForm rows. A null response reaches the callback as null.
   */
  fun getSurveyForms(callback: (SurveyFormResponse?)->Unit) {
    api.surveyForms { response ->
      if (response != null) {
        if (response.error != null) {
          callback(response)
          return@surveyForms
        }
        eventDb?.clearAll(SurveyForm::class.java)
        callback(response)
      } else {
        callback(null)
      }
    }
  }

  fun getGeneralData(callback: (General?)->Unit) {
    api.general { response ->
      if (response == null) {
        callback(null)
        return@general
      }
      // A response with an error or without an event skips all cache checks.
      if (response.error != null || response.event == null) {
        callback(response)
        return@general
      }

      // Cached tables are dropped when the server's modification date differs from the stored one
      val dbLeadFormUpdated = eventDb?.leadForm?.dateModified?:""
      val serverLeadFormModified = response.leadForm?.dateModified
      if (dbLeadFormUpdated != serverLeadFormModified) {
        eventDb?.clearAll(LeadForm::class.java)
      }

      val dbLanguageUpdated = eventDb?.attendeesLanguages?.dateModified?:""
      val serverLanguageModified = response.attendeesLanguages?.dateModified

      if (dbLanguageUpdated != serverLanguageModified) {
        eventDb?.clearAll(Language::class.java)
      }

      val dbModeUpdated = eventDb?.creationModes?.dateModified?:""
      val serverModeModified = response.creationMode?.dateModified

      if (dbModeUpdated != serverModeModified) {
        eventDb?.clearAll(CreationMode::class.java)
      }

      // Runs after the clearing steps, so the caller sees tables already emptied where dates
      // changed.
      callback(response)
    }
  }

}
