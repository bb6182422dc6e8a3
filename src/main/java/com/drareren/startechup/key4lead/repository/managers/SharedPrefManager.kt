/*
 * Keeps the session token, the session event, the connected Bluetooth printer and the app language
 * tag in one private SharedPreferences file. Objects are stored as Gson JSON strings, and the
 * getters parse them back, returning null when nothing is stored. The class is a process-wide
 * singleton created by getInstance(context). The context-free getInstance returns null until that
 * call has run. removeSession clears only the token and the event, so the printer and language
 * settings outlive a logout.
 */
package com.drareren.startechup.key4lead.repository.managers

import android.content.Context

import com.google.gson.Gson
import com.drareren.startechup.key4lead.components.models.BTDevice
import com.drareren.startechup.key4lead.components.utils.LocaleUtils
import com.drareren.startechup.key4lead.repository.database.entities.Event
import com.drareren.startechup.key4lead.repository.network.response.Token

import java.util.Locale

class SharedPrefManager private constructor(context: Context) {

  /**
   * The file name is the package name plus ".session", e.g. package a.b gives file "a.b.session".
   */
  private val sessionPref = context.getSharedPreferences("${context.packageName}.session", Context.MODE_PRIVATE)

  fun setSessionToken(token: Token){
    val edit = sessionPref.edit()
    edit.putString(SESSION_TOKEN, Gson().toJson(token))
    // apply updates the in-memory preferences at once and writes to disk in the background, so an
    // immediate get already sees the value.
    edit.apply()
  }

  fun setSessionEvent(event: Event){
    val edit = sessionPref.edit()
    edit.putString(SESSION_EVENT, Gson().toJson(event))
    edit.apply()
  }

  fun setConnectedPrinter(btPrinter: BTDevice){
    val edit = sessionPref.edit()
    edit.putString(BT_PRINTER, Gson().toJson(btPrinter))
    edit.apply()
  }

  fun setAppLanguage(languageTag: String){
    val edit = sessionPref.edit()
    edit.putString(APP_LANGUAGE, languageTag)
    edit.apply()
  }

  fun removeSession(){
    val edit = sessionPref.edit()
    edit.remove(SESSION_TOKEN)
    edit.remove(SESSION_EVENT)
    edit.apply()
  }

  fun getSessionToken(): Token? {
    val tokenStr = sessionPref.getString(SESSION_TOKEN, null)
    // A missing or empty string yields null; otherwise Gson parses the JSON into a Token.
    if (tokenStr.isNullOrEmpty()) return null
    return Gson().fromJson(tokenStr, Token::class.java)
  }

  fun getSessionEvent(): Event? {
    val eventStr = sessionPref.getString(SESSION_EVENT, null)
    if (eventStr.isNullOrEmpty()) return null
    return Gson().fromJson(eventStr, Event::class.java)
  }

  fun getBTPrinter(): BTDevice? {
    val printerStr = sessionPref.getString(BT_PRINTER, null)
    if (printerStr.isNullOrEmpty()) return null
    return Gson().fromJson(printerStr, BTDevice::class.java)
  }

  /**
   * With no stored tag, this falls back to the device's current default locale.
   */
  val appLanguage: Locale get() {
    val tag = sessionPref.getString(APP_LANGUAGE, null)
    if (tag.isNullOrEmpty()) {
      return Locale.getDefault()
    }
    return LocaleUtils.fromTag(tag)
  }


  companion object {
    /**
     * Volatile lets the lock-free first check in getInstance see an instance published by another
     * thread.
     */
    @Volatile
    private var INSTANCE: SharedPrefManager? = null
    private const val SESSION_TOKEN = "session_token"
    private const val SESSION_EVENT = "session_event"
    private const val BT_PRINTER    = "bluetooth_printer"
    private const val APP_LANGUAGE  = "app_language"

    /**
     * Double-checked locking: only the first call's context builds the instance, and later
     * contexts are ignored.
     */
    fun getInstance(context: Context): SharedPrefManager =
      INSTANCE ?: synchronized(this) {
        INSTANCE ?: SharedPrefManager(context).also { INSTANCE = it }
      }

    fun getInstance(): SharedPrefManager? {
      return INSTANCE
    }
  }

}
