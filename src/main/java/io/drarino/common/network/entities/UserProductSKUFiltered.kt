/*
 * Pairs a nullable SKU with a nullable reason string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProductSKUFiltered(val reason: String?, val sku: UserProductSKU?)
