/*
 * Names the lifecycle states that AppActivityState stores for the app.
 */
package com.drareren.startechup.key4lead.components.utils

enum class AppState {
    ON_LAUNCHED,
    ON_BACKGROUND,
    ON_FOREGROUND,
    PAUSED,
    RESUMED
}
