/*
 * Handles a failed order request. It clears the three order-tracking ids on the model, refreshes
 * the shopping products, opens the coffee-failed screen and hides the current message.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedModel
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedScreen
import io.drarino.common.model.Model
import io.reactivex.rxjava3.functions.Consumer

internal class StationMiniModelImplCreateOrderErrorConsumer(private val impl: StationMiniModelImpl): Consumer<Throwable> {

    override fun accept(it: Throwable) {
        impl.shoppingOrderId = ""
        impl.coffeeOrderId = ""
        impl.coffeeIdProcessing = ""
        // Runs after the ids are blanked, so the refresh sees no order in progress.
        impl.updateShoppingProducts()
        Model.shared.router.screenPush(CoffeeFailedScreen(CoffeeFailedModel.create()))
        Model.shared.router.messageControl.hideMessage()
    }
}
