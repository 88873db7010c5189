/*
 * Lists the services a station offers; coffee stays null unless the JSON includes it.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass
import io.drarino.common.network.api.EmptyResponse

@JsonClass(generateAdapter = true)
data class GasStationAvailableServices(
    val coffee: EmptyResponse? = null
)
