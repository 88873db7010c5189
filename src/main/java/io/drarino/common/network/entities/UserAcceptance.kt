/*
 * Holds one agreement's ID, its type and an optional accepted flag.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAcceptance(
    val agreementId: String,
    val accepted: Boolean?,
    val agreementType: String
)
