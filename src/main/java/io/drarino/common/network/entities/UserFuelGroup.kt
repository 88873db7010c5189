/*
 * Holds an optional unit, tag and priority, each null when absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFuelGroup(
    val unit: String? = null,
    val tag: String? = null,
    val priority: Int? = null
)
