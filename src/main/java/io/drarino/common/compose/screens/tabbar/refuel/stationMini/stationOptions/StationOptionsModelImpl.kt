/*
 * Holds the header, the item list and the selection callback for the payment-option popup.
 * selectedOption is Compose state that starts as a default PaymentOption(), so screens reading it
 * recompose when it changes.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.network.entities.PaymentOption

data class StationOptionsModelImpl(
    override val headerText: String,
    override val items: List<StationOptionsItemModel>,
    override val onSelect: (option: PaymentOption) -> Unit
) : StationOptionsModel {
    override var selectedOption by mutableStateOf(PaymentOption())
}
