/*
 * Wraps the fuel group list, which defaults to an empty list.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFuelGroups(val fuelGroups: List<UserFuelGroup>? = listOf())
