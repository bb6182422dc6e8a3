package com.drareren.startechup.key4lead.components.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toPostString(): String {
    // A new formatter on every call; the time uses the device's default time zone.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'z'", Locale.getDefault())
    return dateFormat.format(this)
}
