/*
 * Fires when the clear timer for a completed order elapses and ignores the tick value. It replaces
 * the completed-order list with a copy that drops every entry sharing this order's id, then
 * refreshes the shopping products.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.ShoppingOrderList
import io.reactivex.rxjava3.functions.Consumer

internal class StationMiniModelImplPingShoppingOrderConsumer(private val impl: StationMiniModelImpl, private val order: ShoppingOrder): Consumer<Long> {

    override fun accept(elapsed: Long) {
        val coffeeOrders = impl.coffeeOrdersCompleted.orders.filter { it.orderId != order.orderId }
        impl.coffeeOrdersCompleted = ShoppingOrderList(coffeeOrders)
        impl.updateShoppingProducts()
    }
}
