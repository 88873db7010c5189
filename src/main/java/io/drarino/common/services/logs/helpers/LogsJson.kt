/*
 * Moshi-serializable message with a list of strings, both empty when missing from the JSON.
 */
package io.drarino.common.services.logs.helpers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LogsJson(
    val message: String = "",
    val strings: List<String> = listOf()
)
