/*
 * Groups promotion product groups, products and popups; each list defaults to empty when absent
 * but may still be null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsPromo(
    val productGroups: List<UserSettingsPromoGroup>? = listOf(),
    val products: List<UserSettingsPromoProduct>? = listOf(),
    val popups: List<UserSettingsPromoPopup>? = listOf()
)
