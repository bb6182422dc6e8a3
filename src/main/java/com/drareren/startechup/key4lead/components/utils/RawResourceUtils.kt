/*
 * Loads the default settings list from the bundled raw settings resource, reading it as UTF-8 JSON
 * and parsing it into a Settings object with Gson.
 */
package com.drareren.startechup.key4lead.components.utils

import android.content.Context
import com.google.gson.Gson
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.Settings
import com.drareren.startechup.key4lead.components.models.Setting
import java.io.IOException

object RawResourceUtils {
    @Throws(IOException::class)
    fun getDefaultSettings(context: Context): List<Setting> {
        val defaultResource = R.raw.settings
        val resource = context.resources.openRawResource(defaultResource)
        return resource.reader(Charsets.UTF_8).buffered().use {
            val text = it.readText()
            val settings = Gson().fromJson<Settings>(text, Settings::class.java)
            // If Gson yields null, for example on empty input, the caller gets an empty list
            // instead of null.
            settings?.list ?: emptyList()
        }
    }
}
