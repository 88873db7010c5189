/*
 * Holds the identities list, which defaults to empty when absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserIdentitiesEmbedded(
  val identities: List<UserIdentitiesItem>? = listOf()
)
