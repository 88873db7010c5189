/*
 * Product model that Moshi deserializes. Only productId and extra have no default and so must be
 * supplied, while the other fields fall back to their defaults when the JSON leaves them out.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class UserProduct(
    @Json(name = "productId")
    val id: String,
    val version: Long = 0L,
    @Json(name = "referencePrices")
    val referencePrices: List<UserProductPrice> = emptyList(),
    @Json(name = "offeredPrices")
    val offeredPrices: List<UserProductPrice> = emptyList(),
    val skus: List<UserProductSKU> = emptyList(),
    val tags: List<String> = emptyList(),
    val locationId: String = "msk_mo",
    val extra: UserProductExtra,
    val paymentOptions: List<PaymentOption> = emptyList(),
) {
    public companion object {
        /**
         * Builds a placeholder product whose id and single SKU both use fuelType. The SKU is typed
         * UNDEFINED and takes 0.0 and null as its remaining arguments, and extra is an empty
         * UserProductExtra.
         */
        public fun newInstance(fuelType: String = "ai-95"): UserProduct = UserProduct(
            id = fuelType,
            extra = UserProductExtra(),
            skus = listOf(
                UserProductSKU(
                    fuelType,
                    UserProductSKUType.UNDEFINED,
                    0.0,
                    null,
                ),
            ),
        )
    }
}
