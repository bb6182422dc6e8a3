/*
 * Three lead ratings, hot, warm and cold, held as lowercase string values.
 */
package com.drareren.startechup.key4lead.components

enum class LeadRating(val value: String) {
    HOT("hot"),
    WARM("warm"),
    COLD("cold"),
}
