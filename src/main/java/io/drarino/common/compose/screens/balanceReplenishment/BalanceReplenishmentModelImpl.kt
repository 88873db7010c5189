/*
 * Backs each display field except the three constructor values with Compose mutable state, so a
 * composable reading a field recomposes when its setter runs. The constructor values are plain
 * properties and only feed the init block. That block derives the fuel name, liters text and
 * location name once. Reassigning fuelType, litersAmount or locationId later does not refresh
 * those derived texts.
 */
package io.drarino.common.compose.screens.balanceReplenishment

import androidx.compose.runtime.mutableStateOf
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model

/**
 * As a data class, equals, hashCode and copy use only the three constructor properties, not the
 * state-backed fields, and copy reruns init.
 */
internal data class BalanceReplenishmentModelImpl(
    override var fuelType: String = "",
    override var litersAmount: Double = 0.0,
    override var locationId: String = "",
) : BalanceReplenishmentModel {
    private val successTextState = mutableStateOf("")
    override var successText: String
        get() = successTextState.value
        set(value) {
            successTextState.value = value
        }

    private val fuelNameState = mutableStateOf("")
    override var fuelName: String
        get() = fuelNameState.value
        set(value) {
            fuelNameState.value = value
        }

    private val litersState = mutableStateOf("")
    override var liters: String
        get() = litersState.value
        set(value) {
            litersState.value = value
        }

    private val litersSymbolState = mutableStateOf("")
    override var litersSymbol: String
        get() = litersSymbolState.value
        set(value) {
            litersSymbolState.value = value
        }

    private val locationNameState = mutableStateOf("")
    override var locationName: String
        get() = locationNameState.value
        set(value) {
            locationNameState.value = value
        }

    private val plusResIdState = mutableStateOf(0)
    override var plusResId: Int
        get() = plusResIdState.value
        set(value) {
            plusResIdState.value = value
        }

    private val doneResIdState = mutableStateOf(0)
    override var doneResId: Int
        get() = doneResIdState.value
        set(value) {
            doneResIdState.value = value
        }

    /**
     * Property initializers and init run in declaration order, so this block must stay below the
     * state holders or its setters would touch uninitialized fields.
     */
    init {
        val localizationService = Model.shared.localizationService
        // For example, locationId "12" gives the key "regions_locations_12".
        val locationKey = "regions_locations_$locationId"

        fuelName = localizationService.localizeFuelKey(fuelType)

        // The Double is turned into display text here; the unit symbol is kept separately in
        // litersSymbol.
        liters = DecimalFormatter.format(litersAmount)

        locationName = localizationService.localizeTextKey(locationKey)
    }
}
