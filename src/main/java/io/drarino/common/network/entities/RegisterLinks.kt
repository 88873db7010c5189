/*
 * JSON model for a link object whose "register-user" entry may be null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterLinks(
    @Json(name = "register-user")
    val user: RegisterUser?
)
