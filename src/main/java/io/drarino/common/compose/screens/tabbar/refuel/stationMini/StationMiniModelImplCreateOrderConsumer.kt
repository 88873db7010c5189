/*
 * Handles a refetched gas station: it stores the station with update, then places the order for
 * the captured product, so ordering follows the refresh.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.ShoppingProduct
import io.reactivex.rxjava3.functions.Consumer

internal class StationMiniModelImplCreateOrderConsumer(private val impl: StationMiniModelImpl, private val product: ShoppingProduct): Consumer<io.drarino.common.network.entities.GasStation> {

    override fun accept(it: GasStation) {
        impl.update(it)
        impl.createOrder(this.product)
    }
}
