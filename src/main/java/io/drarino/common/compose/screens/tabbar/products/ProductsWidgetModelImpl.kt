/*
 * Backs the widget model with Compose state for fuelName and amount, so writes made through update
 * recompose the UI that reads them. The title and icon id are looked up from Model.shared once,
 * when the object is constructed.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

internal data class ProductsWidgetModelImpl(
    override val title: String = Model.shared.localizationService.localizeTextKey("tabbar_buyTab_header"),
    override val iconResId: Int = Model.shared.resources.getDrawableResId("ic_arrow_down"),
) : ProductsWidgetModel {

    override var onSelect: (() -> Unit)? = null

    override var fuelName: String by mutableStateOf("")
    override var amount: String by mutableStateOf("")

    override fun update(fuelName: String, amount: Double) {
        this.fuelName = fuelName
        // The localized pattern receives the Double's toString, so 2.5 is inserted as "2.5".
        this.amount = Model.shared.localizationService.localizeTextKey("tabbar_fuelingTab_amountArgs").format(amount.toString())
    }

}
