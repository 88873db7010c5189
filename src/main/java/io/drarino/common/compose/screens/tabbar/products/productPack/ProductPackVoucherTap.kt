/*
 * Forwards a voucher tap to the model's callback but ignores it while a purchase is in progress.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

internal class ProductPackVoucherTap(private val model: ProductPackModel) : Function0<Unit> {
    override fun invoke() {
        if (!model.purchaseIsInProgress) {
            model.onTapVoucher?.invoke()
        }
    }
}
