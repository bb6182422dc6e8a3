/*
 * Realm-stored setting keyed by id, holding an on/off flag and a text answer; the secondary
 * constructors chain through the id-only one, so any field left out keeps its default (enabled
 * true, empty answer).
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SettingValue() : RealmObject() {

    @PrimaryKey var id: String = ""
    var isEnabled: Boolean = true
    var answer: String = ""

    constructor (pId: String) : this () {
        id = pId
    }

    constructor (pId: String, pEnabled: Boolean) : this(pId) {
        isEnabled = pEnabled
    }

    constructor (pId: String, pAnswer: String) : this(pId) {
        answer = pAnswer
    }

    /**
     * Goes through the (id, enabled) constructor first and only then sets the answer.
     */
    constructor (pId: String, pAnswer: String, pEnabled: Boolean) : this (pId, pEnabled) {
        answer = pAnswer
    }
}
