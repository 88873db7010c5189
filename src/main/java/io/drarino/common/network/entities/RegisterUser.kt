/*
 * JSON model for a registration link holding a nullable href string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterUser(
    val href: String?
)
