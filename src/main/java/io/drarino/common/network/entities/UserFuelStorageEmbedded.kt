/*
 * Holds the storage items, with an empty list as the default when the key is absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass
import java.util.Collections

@JsonClass(generateAdapter = true)
data class UserFuelStorageEmbedded(val fuelStorageItems: List<UserFuelStorageItem>? = Collections.emptyList())
