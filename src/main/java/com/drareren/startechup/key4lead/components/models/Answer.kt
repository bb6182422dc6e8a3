/*
 * Holds one answer to a question and compares answers by all four of their fields.
 */
package com.drareren.startechup.key4lead.components.models

class Answer(
    val questionId: Int,
    val type: String,
    val value: Any,
    val others: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and any object of another class, subclasses included.
        if (javaClass != other?.javaClass) return false

        other as Answer

        if (questionId != other.questionId) return false
        if (type != other.type) return false
        // Because value is Any, this uses the equals of whatever object it holds.
        if (value != other.value) return false
        if (others != other.others) return false

        return true
    }

    /**
     * Hashes only questionId, so answers that are equal always share a hash; multiplying by 31
     * adds no other field.
     */
    override fun hashCode(): Int {
        var result = questionId.hashCode()
        result = 31 * result
        return result
    }
}
