/*
 * Holds the product list, which defaults to empty when products is absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass
import java.util.Collections

@JsonClass(generateAdapter = true)
data class UserProductsEmbedded(
  val products: List<UserProduct> = Collections.emptyList()
)
