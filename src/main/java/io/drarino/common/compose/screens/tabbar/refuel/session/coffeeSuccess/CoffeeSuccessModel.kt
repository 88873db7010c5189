/*
 * Defines what the coffee-success screen reads and builds it from a ShoppingOrder. create formats
 * the order's first item, total cost and update time, and fetches every other label from the
 * shared localization service. isConfirming and isCancelling are the only mutable members, for the
 * screen to flip while an action runs.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.ShoppingOrder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface CoffeeSuccessModel {
    var isConfirming: Boolean
    var isCancelling: Boolean

    val orderId: String
    val imageUrl: String?
    val dateText: String
    val paidText: String
    val productText: String
    val titleText: String
    val subtitleText: String
    val confirmText: String
    val cancelText: String
    val helpUrl: String
    val helpText: String

    companion object {
        fun create(
            order: ShoppingOrder,
            imageUrl: String?
        ): CoffeeSuccessModel {
            // The default locale is read once here, so dateText keeps that formatting even if the
            // device locale changes later.
            val locale = Locale.getDefault()
            val dateFormatter = SimpleDateFormat("dd.MM.yyy / HH:mm", locale)
            val localizationService = Model.shared.localizationService
            // Only the first item is shown. An order with no items gives productText "- -", and a
            // missing name or unit becomes "-" on its own.
            val item = order.items.firstOrNull()

            // A missing totalCost is shown as 0.0 and a missing updatedAt as epoch time 0, so
            // create never fails on those nulls. The titleArgs text is used as a format string
            // with the formatted amount as its only argument.
            return CoffeeSuccessModelImpl(
                orderId = order.orderId,
                imageUrl = imageUrl,
                paidText = localizationService.localizeTextKey("refueling_coffeeSuccess_titleArgs")
                    .format(DecimalFormatter.format(order.totalCost ?: 0.0)),
                productText = "${item?.productName ?: "-"} ${item?.unit ?: "-"}",
                dateText = dateFormatter.format(Date(order.updatedAt ?: 0L)),
                titleText = localizationService.localizeTextKey("refueling_coffeeSuccess_titleV2"),
                subtitleText = localizationService.localizeTextKey("refueling_coffeeSuccess_message"),
                confirmText = localizationService.localizeTextKey("refueling_coffeeSuccess_confirm"),
                cancelText = localizationService.localizeTextKey("refueling_coffeeSuccess_cancel"),
                helpUrl = localizationService.localizeTextKey("refueling_coffeeSuccess_helpUrl"),
                helpText = localizationService.localizeTextKey("refueling_coffeeSuccess_helpButton"),
            )
        }
    }
}
