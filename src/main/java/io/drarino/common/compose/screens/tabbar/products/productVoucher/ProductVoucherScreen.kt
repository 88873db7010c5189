/*
 * Runs the voucher entry screen: the model's validate lambda calls promoValidate and its submit
 * lambda calls promoSave, and both write back into that model's state. Saving locks the form,
 * sends the voucher and product to the order service, then either passes the returned order plan
 * to onComplete and pops the screen, or shows the error and reopens the input.
 */
package io.drarino.common.compose.screens.tabbar.products.productVoucher

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserOrderPlan
import io.drarino.common.network.entities.UserProduct

/**
 * Product voucher screen
 *
 * @property[product]           Product to buy
 * @property[onComplete]        On complete buying a product
 */
class ProductVoucherScreen(private var product: UserProduct, private val onComplete: (UserOrderPlan) -> Unit) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.PRODUCT_VOUCHER

    override val backgroundBrush: Brush = SolidColor(Color.White)

    private var model: ProductVoucherModel = ProductVoucherModel.create(
        {
            promoValidate()
        },
        {
            promoSave()
        },
    )

    override val content = @Composable {
        ProductVoucherContent(model)
    }

    /**
     * On voucher validate
     */
    private fun promoValidate() {
        // Every edit clears a previous error; save is enabled only for a non-empty voucher, so ""
        // disables it and "A" enables it.
        model.isSaveEnabled = model.voucher.isNotEmpty()
        model.isErrorVisible = false
        model.errorMessage = ""
    }

    /**
     * On voucher save
     */
    private fun promoSave() {
        // The form stays locked and shows progress until the request answers.
        model.isInputEnabled = false
        model.isSaveEnabled = false
        model.isSaveProcessing = true

        disposeBag.add(
            Model.shared.orderService.voucherValidate(model.voucher, product).subscribe(
                { orderPlan ->
                    onComplete(orderPlan)
                    Model.shared.router.screenPop()
                },
                { error ->
                    var errorText: String? = error.message
                    // A TurboException's inner message replaces the outer one; if the chosen text
                    // is null no error shows, yet input is still reopened while save stays off
                    // until the next validate.
                    if (error is TurboException) {
                        errorText = error.error.message
                    }
                    if (errorText != null) {
                        model.isErrorVisible = true
                        model.errorMessage = errorText
                    }

                    model.isInputEnabled = true
                    model.isSaveProcessing = false
                },
            )
        )
    }
}
