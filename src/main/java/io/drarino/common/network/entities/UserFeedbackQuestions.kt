/*
 * Two optional lists of question strings, each empty by default rather than null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFeedbackQuestions(
    val block1: List<String>? = emptyList(),
    val block2: List<String>? = emptyList()
)
