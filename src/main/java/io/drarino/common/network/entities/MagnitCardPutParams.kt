package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Neither field has a default, so parsing fails if either key is absent.
 */
@JsonClass(generateAdapter = true)
class MagnitCardPutParams(
    val deviceId: String,
    val cardNumber: String
)
