/*
 * Builds the state for a station's payment option picker: each factory filters the station's
 * payment options, sorts them by priority, maps each one to a row model with a localized label and
 * icon, and returns a StationOptionsModelImpl holding the header, rows, callback and initial
 * selection. create offers card bindings and new card entries, while createForConfirm offers card
 * bindings only and remaps the selection onto a matching binding.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions

import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.descriptionForGasStationOption
import io.drarino.common.network.entities.iconResId
import io.drarino.common.network.entities.isCardBinding
import io.drarino.common.network.entities.isCorporateCard
import io.drarino.common.network.entities.isNewCard

interface StationOptionsModel {
    /**
     * Mutable so the picker can change the choice; both factories set it after construction, and
     * the value need not be one of items.
     */
    var selectedOption: PaymentOption
    val headerText: String
    val items: List<StationOptionsItemModel>
    val onSelect: (PaymentOption) -> Unit

    companion object {
        fun create(gasStation: GasStation, option: PaymentOption, onSelect: (PaymentOption) -> Unit): StationOptionsModel {
            val ls = Model.shared.localizationService
            val options = gasStation.embedded.paymentOptions
                .filter { it.isCardBinding || it.isNewCard }
                .sortedBy { it.priority }
            // Label example: description D on a corporate card becomes D followed by a space and
            // the localized corporate_card text, while other options keep D unchanged.
            val optionsItems = options.map { StationOptionsItemModel(it, it.descriptionForGasStationOption + if (it.isCorporateCard) " ${ls.localizeTextKey("corporate_card")}" else "", it.iconResId) }
            return StationOptionsModelImpl(
                headerText = ls.localizeTextKey("refuelingPaymentMethod_title"),
                items = optionsItems,
                onSelect = onSelect
            ).apply {
                selectedOption = option
            }
        }

        fun createForConfirm(gasStation: GasStation, option: PaymentOption, onSelect: (PaymentOption) -> Unit): StationOptionsModel {
            val ls = Model.shared.localizationService
            // New card entries are left out here, so only existing bindings are offered.
            val options = gasStation.embedded.paymentOptions
                .filter { it.isCardBinding }
                .sortedBy { it.priority }
            val optionsItems = options.map { StationOptionsItemModel(it, it.descriptionForGasStationOption + if (it.isCorporateCard) " ${ls.localizeTextKey("corporate_card")}" else "", it.iconResId) }
            return StationOptionsModelImpl(
                headerText = ls.localizeTextKey("refuelingPaymentMethod_title"),
                items = optionsItems,
                onSelect = onSelect
            ).apply {
                // Prefer the station's own option bound to the same card
                selectedOption = options.firstOrNull { it.cardBindingId == option.cardBindingId } ?: option
            }
        }
    }
}
