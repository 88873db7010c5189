package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Error body returned by the back end. Both keys are required and non-null.
 */
@JsonClass(generateAdapter = true)
data class TurboError(
    val error: String,
    val message: String
)
