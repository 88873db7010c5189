/*
 * Wraps one required encrypted string for JSON through a Moshi-generated adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfirmationCodes(
    val encryptedBody: String,
)
