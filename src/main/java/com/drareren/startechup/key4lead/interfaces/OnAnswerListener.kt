/*
 * Callback that reports the answer chosen for a question, or null.
 */
package com.drareren.startechup.key4lead.interfaces

import com.drareren.startechup.key4lead.components.models.Answer

interface OnAnswerListener {
    fun onAnswerSet(questionId: Int, answer: Answer?)
}
