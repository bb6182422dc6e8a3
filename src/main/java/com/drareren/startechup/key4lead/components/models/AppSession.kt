/*
 * Pairs a Token that can be replaced, since token is var, with an Event that stays fixed.
 */
package com.drareren.startechup.key4lead.components.models

import com.drareren.startechup.key4lead.repository.database.entities.Event
import com.drareren.startechup.key4lead.repository.network.response.Token

class AppSession(
    var token: Token,
    val event: Event
)
