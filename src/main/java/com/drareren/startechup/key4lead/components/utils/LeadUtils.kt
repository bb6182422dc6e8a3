package com.drareren.startechup.key4lead.components.utils

import java.util.UUID

object LeadUtils {
    fun getRandomId():String{
        return UUID.randomUUID().toString()
    }
}
