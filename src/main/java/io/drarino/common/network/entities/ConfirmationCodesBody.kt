/*
 * Holds three required mutable fields, with timestamp as a Long, for a Moshi-generated adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfirmationCodesBody(
    var identity: String,
    var template: String,
    var timestamp: Long,
)
