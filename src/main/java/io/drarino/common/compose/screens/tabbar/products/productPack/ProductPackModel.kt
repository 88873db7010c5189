/*
 * Holds the display state for the product pack screen: mutable texts, price strings,
 * applied-voucher fields, purchase progress and error flags, plus two optional tap callbacks. The
 * companion factory builds an implementation from a product and a maximum price per liter. It sets
 * the voucher button text and both icons through localization and drawable lookup, then calls
 * update(product) so the product-derived fields start filled.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.ui.text.AnnotatedString
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserProduct

interface ProductPackModel {
    var titleText: String
    var packImage: String
    var packTitle: String

    var pricePerLiter: AnnotatedString
    var pricePerLiterBig: String

    var priceTotal: String
    var priceTotalBig: String

    /**
     * A blank value means no voucher is applied; the screen's voucher tap clears it when set and
     * opens voucher selection otherwise.
     */
    var appliedId: String
    var appliedDescription: String
    var appliedPercent: String

    var appliedResId: Int
    var packDescription: String

    var voucherIsAllowed: Boolean
    var voucherText: String
    var voucherResId: Int

    var appliedRequirement: String
    var voucherRequiredId: String
    val productId: String
    var product: UserProduct
    val maxPricePerLiter: Double
    var purchaseText: String
    var purchaseIsInProgress: Boolean
    var errorIsVisible: Boolean
    var errorText: String
    var onTapPurchase: (() -> Unit)?
    var onTapVoucher: (() -> Unit)?

    fun onPurchase(product: UserProduct, cardBindingId: String)

    /**
     * The screen calls this again each time the products stream emits an item with this model's
     * productId.
     */
    fun update(product: UserProduct)

    companion object {
        fun create(
            product: UserProduct,
            maxPricePerLiter: Double,
            onTapPurchase: (() -> Unit)? = null,
            onTapVoucher: (() -> Unit)? = null
        ): ProductPackModel {
            val ls = Model.shared.localizationService
            return ProductPackModelImpl(
                product.id,
                maxPricePerLiter,
                product,
                onTapPurchase = onTapPurchase,
                onTapVoucher = onTapVoucher
            ).apply {
                voucherText = ls.localizeTextKey("balance_productCount_inputPromoButton")
                voucherResId = Model.shared.resources.getDrawableResId("ic_gift")
                appliedResId = Model.shared.resources.getDrawableResId("ic_promo_info_close")
                // Runs after the voucher text and icons are set, inside apply, so the returned
                // model already reflects the given product.
                update(product)
            }
        }
    }
}
