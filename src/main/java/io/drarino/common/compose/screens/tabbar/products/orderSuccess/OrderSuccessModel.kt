/*
 * Defines the state the order-success view reads, and a factory that fills in its fixed texts and
 * icons. The factory builds the implementation, which sets the fuel and quantity fields itself. It
 * then sets the localized header, liters symbol and bonus tag, and resolves the drawable ids for
 * the plus and done icons. The factory never assigns bonus, so it keeps the implementation's
 * default.
 */
package io.drarino.common.compose.screens.tabbar.products.orderSuccess

import io.drarino.common.model.Model

interface OrderSuccessModel {
    var successText: String
    var fuelName: String
    var fuelType: String
    /**
     * liters holds the formatted text for display, and litersAmount holds the raw quantity.
     */
    var liters: String
    var litersSymbol: String
    var litersAmount: Double
    var bonus: String
    var bonusSymbol: String
    var plusResId: Int
    var doneResId: Int
    var onTapDone: (() -> Unit)?
    companion object {
        fun create(
            onTapDone: (() -> Unit)? = null,
        ): OrderSuccessModel {
            val localizationService = Model.shared.localizationService
            return OrderSuccessModelImpl(
                onTapDone = onTapDone,
            ).apply {
                successText = localizationService.localizeTextKey(
                    "replenishAccount_successView_header"
                )
                litersSymbol = localizationService.localizeTextKey(
                    "litersSymbol"
                )
                bonusSymbol = localizationService.localizeTextKey(
                    "replenishAccount_successView_bonusReceivedTag"
                )
                plusResId = Model.shared.resources.getDrawableResId(
                    "ic_add"
                )
                doneResId = Model.shared.resources.getDrawableResId(
                    "ic_done"
                )
            }
        }
    }
}
