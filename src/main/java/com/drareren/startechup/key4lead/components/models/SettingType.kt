/*
 * Names each setting kind and maps it to its string key.
 */
package com.drareren.startechup.key4lead.components.models

enum class SettingType( val  value: String) {
    LANGUAGE("language"),
    SCAN_MODE("scan_mode"),
    PRINTING_OPTION("printing_options"),
    SWITCH_EVENT("switch_event")
}
