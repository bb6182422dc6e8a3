/*
 * Describes one form question stored in Realm under questionId, with its form, type, order,
 * visibility and optional choice list. toMap flattens it and its nested choices into a plain map.
 */
package com.drareren.startechup.key4lead.repository.database.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Question : RealmObject() {

    @PrimaryKey
    var questionId = -1

    var formId: Int = -1

    var title: String = ""

    var type: String = ""

    var inputType: String? = ""

    var fieldCode: String? = ""

    var headerTag: String? = ""

    var allowOther: Boolean = false

    var order: Int = 0

    var visible: Boolean = false

    /**
     * Defaults to true, so a question counts as optional unless it is set otherwise.
     */
    var optional:Boolean = true

    var choices: RealmList<Choice>? = null

    /**
     * Leaves out headerTag and optional. choices becomes null when the list is null, or else each
     * choice's own toMap result, in list order.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
                "questionId" to questionId,
                "title" to title,
                "formId" to formId,
                "type" to type,
                "inputType" to inputType,
                "fieldCode" to fieldCode,
                "allowOther" to allowOther,
                "order" to order,
                "visible" to visible,
                "choices" to choices?.map { choice -> choice.toMap() }
        )
    }


}
