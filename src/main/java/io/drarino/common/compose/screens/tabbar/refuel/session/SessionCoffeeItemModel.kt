/*
 * Describes one product in the coffee section: its display strings, its purchase state, and a
 * measured on-screen width that the session content sums to map a scroll offset to an item. The
 * companion factory builds the display strings from a ShoppingProduct through the shared
 * localization service and wraps them in SessionCoffeeItemModelImpl. The fields that can change
 * after creation are declared as var.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.ui.unit.Dp
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.ShoppingProduct

interface SessionCoffeeItemModel {

    var isEnabled : Boolean
    var status : String
    val purchasedTimeValue : Long
    val purchasedTimeString : String
    var purchasedCount : Int
    val product : ShoppingProduct
    val productName : String
    val productPrice : String
    val purchaseButton : String


    var measuredWidth : Dp

    fun updateWithOrders(orders : List<ShoppingOrder>)

    companion object {
        fun create(product : ShoppingProduct) : SessionCoffeeItemModel {
            val localizationService = Model.shared.localizationService;
            val price = DecimalFormatter.format(product.price);
            // The localized template receives the product unit as its first argument and the
            // formatted price as its second.
            val productPrice = String.format(localizationService.localizeTextKey("refueling_coffe_unitForPrice"), product.unit, price)
            val purchaseButton = localizationService.localizeTextKey("refueling_coffe_purchase")
            val fullProductName = product.productName;
            // Names longer than 15 characters are cut to 15 and get an ellipsis appended, so a
            // 20-character name becomes 16 characters. Shorter names pass through unchanged.
            val productName = if (fullProductName.length > 15) fullProductName.take(15) + "\u2026" else fullProductName.take(15)
            return SessionCoffeeItemModelImpl(product, productName, productPrice, purchaseButton)
        }
    }
}
