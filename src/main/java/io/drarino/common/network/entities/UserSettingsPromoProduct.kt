/*
 * Holds one promo product entry read from user settings JSON; Moshi generates its adapter, and
 * fuelTypes and locationIds default to empty lists when absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsPromoProduct(
    val id: String,
    val groupId: String,
    val priority: Int?,
    val url: String?,
    val urlKey: String?,
    val uptitleKey: String?,
    val titleKey: String?,
    val images: Map<String, String>,
    val fuelTypes: List<String>? = emptyList(),
    val locationIds: List<String>? = emptyList()
)
