/*
 * Backs each model field with Compose state, so any write recomposes the views that read it. The
 * init block reads the order service's current result once, at construction. If the fuel type or
 * the quantity is missing, the matching fields keep their defaults of "" and 0.0.
 */
package io.drarino.common.compose.screens.tabbar.products.orderSuccess

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model

internal data class OrderSuccessModelImpl(
    override var onTapDone: (() -> Unit)? = null,
): OrderSuccessModel {
    override var successText by mutableStateOf("")
    override var fuelType by mutableStateOf("")
    override var fuelName by mutableStateOf("")
    override var litersAmount by mutableStateOf(0.0)
    override var liters by mutableStateOf("")
    override var litersSymbol by mutableStateOf("")
    override var bonus by mutableStateOf("")
    override var bonusSymbol by mutableStateOf("")
    override var plusResId by mutableStateOf(0)
    override var doneResId by mutableStateOf(0)
    init {
        // This reads a snapshot of the current value, so later changes to the order result do not
        // update this model.
        val result = Model.shared.orderService.orderResult.value.result
        result?.fuelType?.let {
            // fuelName holds the localized label, while fuelType keeps the raw key that the
            // success screen sends in its analytics event.
            fuelName = Model.shared.localizationService.localizeFuelKey(it)
            fuelType = it
        }
        result?.quantity?.let {
            // liters and litersAmount hold the same quantity, once as formatted text and once as a
            // number.
            liters = DecimalFormatter.format(it)
            litersAmount = it
        }
    }
}
