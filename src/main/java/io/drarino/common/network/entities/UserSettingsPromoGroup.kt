/*
 * One promotion product group with a required id and titleKey, plus a nullable priority and unit.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsPromoGroup(
    val id: String,
    val titleKey: String,
    val priority: Int?,
    val unit: String?
)
