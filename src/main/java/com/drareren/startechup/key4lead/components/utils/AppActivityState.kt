package com.drareren.startechup.key4lead.components.utils

/**
 * One process-wide value. It starts at ON_LAUNCHED until something assigns it.
 */
object AppActivityState {
    var state: AppState = AppState.ON_LAUNCHED
}
