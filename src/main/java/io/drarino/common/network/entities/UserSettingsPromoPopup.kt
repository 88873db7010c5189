/*
 * Holds one promo popup entry; id and showTrigger are non-null, so reading rejects JSON where
 * either one is missing or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsPromoPopup(
    val id: String,
    val url: String?,
    val urlKey: String?,
    val showFromDatetime: String?,
    val showTillDatetime: String?,
    val showMaxCount: Int?,
    val showPriority: Int?,
    val showDebounceSeconds: Int?,
    val showTrigger: String
)
