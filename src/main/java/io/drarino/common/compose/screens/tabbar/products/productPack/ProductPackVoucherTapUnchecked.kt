/*
 * Forwards a voucher tap to the model's callback without checking whether a purchase is in
 * progress.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

internal class ProductPackVoucherTapUnchecked(private val model: ProductPackModel) : Function0<Unit> {
    override fun invoke() {
        model.onTapVoucher?.invoke()
    }
}
