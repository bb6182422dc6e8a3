/*
 * Converts between Locale objects and hyphenated language tags, using the platform tag API from
 * Lollipop on and a string fallback before it, and gives a locale's display language name.
 */
package com.drareren.startechup.key4lead.components.utils

import android.os.Build
import java.util.Locale

object LocaleUtils {

    fun getTag(locale: Locale): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            locale.toLanguageTag()
        } else {
            locale.toString().replace("_", "-")
        }
    }

    fun fromTag(languageTag: String): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale.forLanguageTag(languageTag)
        } else {
            // Before Lollipop the whole tag is taken as the language code, with no split into a
            // region.
            Locale(languageTag)
        }
    }

    fun getLanguageName(languageTag: String): String = getLanguageName(fromTag(languageTag))
    fun getLanguageName(locale: Locale): String = locale.displayLanguage

}
