/*
 * Holds one refuel problem, where all three strings are required and non-null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsRefuelProblem(
    val id: String,
    val titleKey: String,
    val imageUrl: String
)
