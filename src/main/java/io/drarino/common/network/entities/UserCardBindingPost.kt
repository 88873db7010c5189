/*
 * Request body with a payment system id plus success and failure URLs.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserCardBindingPost(
    val paymentSystemId: String,
    val successUrl: String,
    val failUrl: String
)
