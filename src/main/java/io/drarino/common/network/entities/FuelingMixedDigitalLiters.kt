/*
 * Holds a liter amount; its JSON form uses the key "liters".
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingMixedDigitalLiters(val liters: Double)
