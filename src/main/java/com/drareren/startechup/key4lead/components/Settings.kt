/*
 * Holds a mutable list of Setting items, empty until it is assigned.
 */
package com.drareren.startechup.key4lead.components

import com.drareren.startechup.key4lead.components.models.Setting

class Settings {
    var list: List<Setting> = emptyList()
}
