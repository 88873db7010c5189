/*
 * Shows the pack content for one product and wires its purchase and voucher actions. On creation
 * it subscribes to the products stream. Each emission containing this product's id refreshes the
 * model and reassigns both tap callbacks, and emissions without it are ignored. Purchase opens the
 * options screen, and only a non-null card binding starts onPurchase. The voucher tap either
 * clears an applied voucher or opens voucher selection, whose resulting order plan goes to
 * updateWithVoucher. The screen cannot be closed while a purchase is in progress.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.products.productOptions.ProductOptionsScreen
import io.drarino.common.compose.screens.tabbar.products.productVoucher.ProductVoucherScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserOrderPlan
import io.drarino.common.network.entities.UserProductSKUType

class ProductPackScreen(
    private val model: ProductPackModel
) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.PRODUCT_PACK
    override val backgroundBrush: Brush = SolidColor(Color.White)
    override val content: @Composable () -> Unit = {
        ProductPackContent(model)
    }

    override val params: Map<String, String>
        get() = mapOf("productId" to model.productId)

    override fun canBeClosed(): Boolean {
        return !model.purchaseIsInProgress
    }

    override fun onCreate() {
        super.onCreate()
        // The subscription is added to disposeBag, so its lifetime follows that bag's disposal.
        disposeBag.add(Model.shared.productsService.products.observable.subscribe {
            val p = it.firstOrNull {
                it.id == model.productId
            } ?: return@subscribe
            model.update(p)
            // Callbacks are replaced only once a matching product arrives; until then the model
            // keeps those given to its factory.
            model.onTapPurchase = {
                Model.shared.router.screenPush(
                    ProductOptionsScreen(model.productId) { binding ->
                        if (binding != null) {
                            // Reads model.product when the binding comes back, so the latest
                            // updated product is purchased.
                            model.onPurchase(model.product, binding)
                        }
                    }
                )
            }
            model.onTapVoucher = {
                if (model.appliedId.isNotBlank()) {
                    // Tapping while a voucher is applied removes it instead of opening selection.
                    model.appliedRequirement = ""
                    model.appliedId = ""
                } else {
                    Model.shared.router.screenPush(
                        ProductVoucherScreen(model.product) {
                            updateWithVoucher(it)
                        }
                    )
                }
            }
        })
    }

    /**
     * Applies the first FUEL SKU that carries a promo percent. For example, promoTextKey "summer"
     * and percent 10.0 give the key "vouchers_text_summer" and the label "-10.0%".
     */
    private fun updateWithVoucher(orderPlan: UserOrderPlan) {
        val sku = orderPlan.item.skus.firstOrNull {
            it.type == UserProductSKUType.FUEL && it.extra?.promoDiscountPercent != null
        }
        val ls = Model.shared.localizationService
        if (sku != null) {
            val percent = sku.extra?.promoDiscountPercent ?: 0.0
            val textKey = "vouchers_text_${sku.extra?.promoTextKey ?: "default"}"
            val localized = ls.localizeTextKey(textKey)
            val localizedDefault = ls.localizeTextKey("vouchers_text_default")

            model.appliedRequirement = sku.extra?.requiredPromoId ?: ""
            model.appliedId = orderPlan.voucherId
            // If localization returns the key unchanged, the text is treated as missing and the
            // default voucher text is used.
            model.appliedDescription = if (textKey == localized) localizedDefault else localized

            model.appliedPercent = "-$percent%"
        } else {
            // If no qualifying SKU exists, an unknown-error toast is shown when toastAction is
            // set, and any applied voucher is cleared.
            val unknownError = ls.localizeTextKey("errors_serverError_unknown")
            Model.shared.toastAction?.invoke(unknownError)

            model.appliedRequirement = ""
            model.appliedId = ""
        }
    }
}
