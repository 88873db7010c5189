/*
 * Pairs a numeric id with its feedback questions; -1 means no id was given.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFeedbackGet(
    val id: Long = -1,
    val questions: UserFeedbackQuestions = UserFeedbackQuestions()
)
