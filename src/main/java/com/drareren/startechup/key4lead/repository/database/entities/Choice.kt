/*
 * Realm record for one answer option of a question, linked to that question by its numeric id.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Choice : RealmObject() {

    @PrimaryKey
    var choiceId : Int = -1
    var action : String? = null
    var label = ""
    var order = 0
    var questionId = 0

    /**
     * Copies every field into a map keyed by its property name; a null action stays as a null
     * value.
     */
    fun toMap() : Map<String, Any?> {
        return mapOf(
            "choiceId" to choiceId,
            "action" to action,
            "label" to label,
            "order" to order,
            "questionId" to questionId
        )
    }
}
