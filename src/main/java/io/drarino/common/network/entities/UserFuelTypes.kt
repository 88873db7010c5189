/*
 * Maps string keys to string lists, defaulting to an empty map.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFuelTypes(
    val map: Map<String, List<String>> = mapOf()
)
