/*
 * Wraps a list of location strings that defaults to empty.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Locations(
    val locations: List<String> = emptyList()
)
