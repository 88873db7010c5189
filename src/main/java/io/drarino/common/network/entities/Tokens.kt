/*
 * Holds the JWT, user ID and optional links read from "jwt", "userId" and "_links".
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Tokens(
    @Json(name = "jwt")
    val token: String,
    val userId: String,
    @Json(name = "_links")
    val links: RegisterLinks?
)
