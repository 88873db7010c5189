/*
 * Extension helpers that derive display values from a UserProduct: a pack check by tag, its fuel
 * SKU and fuel id, a per-liter price and localized pack texts. The three pack text getters share
 * one lookup: first a key built from extra.descriptionKey, then a key built from the product id.
 * All text goes through Model.shared.localizationService.
 */
package io.drarino.common.network.entities

import io.drarino.common.model.Model

fun UserProduct.checkIsPackage(): Boolean = tags.any { it.contains("fuel-pack") }

val UserProduct.fuelSku: UserProductSKU?
    get() = skus.find { it.type == UserProductSKUType.FUEL }

val UserProduct.fuelTypeFromSku: String
    get() {
        // An empty skus list gives the same empty string the loop would give.
        if (skus.isEmpty()) return ""

        // Returns the id of the first FUEL SKU, which is the same SKU that fuelSku finds.
        skus.forEach {
            if (it.type == UserProductSKUType.FUEL) {
                return it.id
            }
        }

        return ""
    }


val UserProduct.priceByLiter: Double
    get() = fuelSku?.let {
        // Only the first offered price is used: a total of 60.0 with a fuel quantity of 40 gives
        // 1.5, and with no fuel SKU the total itself is returned.
        offeredPrices[0].total / it.quantity
    } ?: offeredPrices[0].total

val UserProduct.productName: String
    get() = Model.shared.localizationService.localizeFuelKey(fuelTypeFromSku)

val UserProduct.packDetailsDescription: String
    get() {
        extra.descriptionKey?.let { key ->
            if (key.isNotBlank()) {
                val localizeKey = "packs_details_description_$key"
                val result = Model.shared.localizationService.localizeTextKey(localizeKey)
                // A result equal to the key is treated as no translation, so the id-based key is
                // tried instead.
                if (localizeKey != result) {
                    return result
                }
            }
        }

        val localizeKey = "packs_details_description_$id"
        return Model.shared.localizationService.localizeTextKey(localizeKey)
    }

val UserProduct.packDetailsTitle: String
    get() {
        extra.descriptionKey?.let { key ->
            if (key.isNotBlank()) {
                val localizeKey = "packs_details_title_$key"
                val result = Model.shared.localizationService.localizeTextKey(localizeKey)
                if (localizeKey != result) {
                    return result
                }
            }
        }
        val localizeKey = "packs_details_title_$id"
        return Model.shared.localizationService.localizeTextKey(localizeKey)
    }

val UserProduct.packListUptitle: String
    get() {
        extra.descriptionKey?.let { key ->
            if (key.isNotBlank()) {
                val localizeKey = "packs_list_itemUptitle_$key"
                val result = Model.shared.localizationService.localizeTextKey(localizeKey)
                if (localizeKey != result) {
                    return result
                }
            }
        }
        val localizeKey = "packs_list_itemUptitle_$id"
        return Model.shared.localizationService.localizeTextKey(localizeKey)
    }
