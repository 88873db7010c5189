/*
 * Wraps a list of agreement acceptances, empty when none are given.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAcceptances(
    val acceptances: List<UserAcceptance> = emptyList()
)
