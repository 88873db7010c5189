/*
 * Carries a required status and brand, handled by a generated Moshi adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingStatusPatch(val status: String, val brand: String)
