/*
 * Holds two optional strings, email and playerId, for Moshi JSON conversion.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserIdentitiesPatch(
    val email: String? = null,
    val playerId: String? = null,
)
