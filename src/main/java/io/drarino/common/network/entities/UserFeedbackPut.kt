/*
 * Carries an optional overall rating, free-text feedback and string-keyed integer answers, each
 * null unless set.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFeedbackPut(
    var overallRating: Int? = null,
    var feedback: String? = null,
    var answer: Map<String, Int>? = null
)
