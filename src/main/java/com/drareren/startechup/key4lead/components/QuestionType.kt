/*
 * Question types as string values in mixed case: TEXT_B is Text, MULTI_ANSWER is MultiAnswer,
 * QR_CODE is QRCode.
 */
package com.drareren.startechup.key4lead.components

enum class QuestionType(val value: String) {
    TEXT("text"),
    TEXT_B("Text"),
    MULTI_ANSWER("MultiAnswer"),
    ONE_ANSWER("OneAnswer"),
    QR_CODE("QRCode"),
    RADIO_LIST("radioList"),
    CHECKBOX("checkbox"),
    TEXT_AREA("textArea"),
    LEAD_RATING("leadRating");
}
