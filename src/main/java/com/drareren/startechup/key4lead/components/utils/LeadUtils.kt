/*
 * Gives a new random UUID string on every read of randomId.
 */
package com.drareren.startechup.key4lead.components.utils

import java.util.UUID

object LeadUtils {
    val randomId: String get() {
        return UUID.randomUUID().toString()
    }
}
