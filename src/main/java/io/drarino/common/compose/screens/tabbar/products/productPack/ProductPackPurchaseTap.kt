/*
 * Forwards a purchase tap to the model's onTapPurchase callback, if one is set.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

internal class ProductPackPurchaseTap(private val model: ProductPackModel) : Function0<Unit> {
    override fun invoke() {
        model.onTapPurchase?.invoke()
    }
}
