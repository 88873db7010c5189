/*
 * Handles the result of pinging a shopping order. On success it marks the order completed, appends
 * it to a new completed list and schedules its removal after the configured number of minutes,
 * with the callback on the main thread. It may also notify onShoppingSuccess. On either outcome it
 * clears the order-tracking ids and refreshes the products.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import io.drarino.common.model.Model
import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.ShoppingOrderList
import io.drarino.common.network.entities.ShoppingOrderStatus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

internal class StationMiniModelImplPingShoppingOrderSuccess(
    private val order: ShoppingOrder,
    private val impl: StationMiniModelImpl
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        if (success) {
            order.status = ShoppingOrderStatus.COMPLETED.string
            impl.coffeeOrdersCompleted = ShoppingOrderList(impl.coffeeOrdersCompleted.orders + order)
            // Removes the completed order again once the clear interval has passed
            impl.shoppingBag.add(Observable.timer(Model.shared.preferences.defaultClearPurchasedProductsIntervalMinutes.toLong(), TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StationMiniModelImplPingShoppingOrderConsumer(impl, order)))

            // The callback runs only when the promo is present and explicitly inactive. A null
            // station, embedded value, promo or active flag makes the comparison false and skips
            // it, and so does an active promo.
            if (impl.station != null && impl.station?.embedded?.promo?.active == false) {
                impl.onShoppingSuccess?.invoke()
            }
        }

        // Runs whether or not the ping succeeded, so a failed ping also ends tracking of this
        // order.
        impl.shoppingOrderId = ""
        impl.coffeeOrderId = ""
        impl.coffeeIdProcessing = ""
        impl.updateShoppingProducts()
    }
}
