/*
 * Five subscription events for forced logout, syncing and upload, each keyed by a snake_case
 * string.
 */
package com.drareren.startechup.key4lead.components

enum class Subscribe(val key: String) {
    ON_FORCED_LOGOUT("on_force_logout"),
    SYNCING_DONE("syncing_done"),
    SYNCING_STARTED("syncing_started"),
    UPLOAD_STARTED("upload_started"),
    UPLOAD_DONE("upload_done"),
}
