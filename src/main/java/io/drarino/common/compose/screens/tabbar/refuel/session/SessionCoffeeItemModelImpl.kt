/*
 * Holds the observable Compose state for one product tile and rebuilds its purchase summary from a
 * list of orders. Each mutable property reads and writes its own mutableStateOf holder, so an
 * assignment notifies any composable reading it. updateWithOrders counts this product's items in
 * finished orders, then sets the count, the latest timestamp and its formatted text together.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.ShoppingOrderStatus
import io.drarino.common.network.entities.ShoppingProduct
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * As a data class, equality and copy use only the four constructor values, and a copy starts with
 * fresh default state.
 */
internal data class SessionCoffeeItemModelImpl(
    override val product: ShoppingProduct,
    override val productName: String,
    override val productPrice: String,
    override val purchaseButton: String
) : SessionCoffeeItemModel {

    private val measuredWidthState = mutableStateOf(0.dp)
    private val purchasedCountState = mutableStateOf(0)
    private val purchasedTimeValueState = mutableStateOf(0L)
    private val purchasedTimeStringState = mutableStateOf("")
    private val isEnabledState = mutableStateOf(false)
    /**
     * Starts as the AVAILABLE value; updateWithOrders changes neither status nor isEnabled.
     */
    private val statusState = mutableStateOf(SessionCoffeeItemStatus.AVAILABLE.string)

    private val timeFormatter = SimpleDateFormat("dd MMM HH:mm", Locale.getDefault())

    override var measuredWidth: Dp
        get() = measuredWidthState.value
        set(value) {
            measuredWidthState.value = value
        }

    override var purchasedCount: Int
        get() = purchasedCountState.value
        set(value) {
            purchasedCountState.value = value
        }

    override var purchasedTimeValue: Long
        get() = purchasedTimeValueState.value
        set(value) {
            purchasedTimeValueState.value = value
        }

    override var purchasedTimeString: String
        get() = purchasedTimeStringState.value
        set(value) {
            purchasedTimeStringState.value = value
        }

    override var isEnabled: Boolean
        get() = isEnabledState.value
        set(value) {
            isEnabledState.value = value
        }

    override var status: String
        get() = statusState.value
        set(value) {
            statusState.value = value
        }

    override fun updateWithOrders(orders: List<ShoppingOrder>) {
        // Only orders whose status string equals the EXECUTED or COMPLETED value are counted.
        val executedOrders = orders.filter {
            it.status == ShoppingOrderStatus.EXECUTED.string ||
                it.status == ShoppingOrderStatus.COMPLETED.string
        }

        var count = 0
        var lastTime = 0L

        executedOrders.forEach { order ->
            order.items.forEach { item ->
                if (item.productId == product.productId) {
                    // Counts line items, not orders: an order that lists the product in two items
                    // adds 2.
                    count++
                    val updatedAt = order.updatedAt ?: 0L
                    // A missing updatedAt becomes 0, which can never raise lastTime above its
                    // starting value.
                    if (lastTime < updatedAt) {
                        lastTime = updatedAt
                    }
                }
            }
        }

        purchasedCount = count
        purchasedTimeValue = lastTime
        // Date reads lastTime as epoch milliseconds; with no matches lastTime stays 0, so the text
        // shows the formatted epoch instant rather than an empty string.
        purchasedTimeString = timeFormatter.format(Date(lastTime))
    }
}
