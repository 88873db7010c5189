/*
 * Builds the display model for a gas station's fuel-type picker from the station data, the user's
 * saved settings and fuel stock, and the chosen payment option. The companion's create first
 * orders the station's fuel types by the user's preferred order. It then builds a styled text for
 * each type: stock in liters when paying from balance, otherwise the price, with the reference
 * price struck through when it is higher. It wraps the rows, a localized header and the selection
 * callback in StationFuelTypesModelImpl, and sets the initial selection on it last.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.isBalance
import io.drarino.common.network.entities.isCorporateCard

sealed interface StationFuelTypesModel {

    val headerText: String
    val items: List<StationFuelTypesItemModel>
    val onSelect: (String) -> Unit

    /**
     * Mutable, unlike the other members, so the picker's current choice can change after the model
     * is created.
     */
    var selectedFuelType: String

    companion object {

        fun create(
            selectedFuelType: String,
            gasStation: GasStation,
            option: PaymentOption,
            onSelect: (String) -> Unit
        ): StationFuelTypesModel {

            val preferences = Model.shared.preferences
            val userSettings = preferences.userSettings.value
            val defaultOrdering = userSettings.defaults?.sortOrderFuelTypes ?: listOf()

            val fuelTypes = gasStation.fuelTypes
            val fuelStorageItems = preferences.userFuelStorage.value.embedded?.fuelStorageItems ?: listOf()

            // Types in the user's preferred order come first, but only those the station offers.
            // For example, a preferred order [A, B, C] and a station offering [C, D, A] give [A,
            // C], then [D] is appended, so the result is [A, C, D]. Duplicates in either list are
            // kept.
            val orderedUserFuelTypes =
                defaultOrdering
                    .filter { fuelTypes.contains(it) }
                    .toMutableList()

            val remainingGasStationFuelTypes = fuelTypes.filter { !defaultOrdering.contains(it) }
            orderedUserFuelTypes.addAll(remainingGasStationFuelTypes)

            val localizationService = Model.shared.localizationService
            val litersSymbol = localizationService.localizeTextKey("litersSymbol")
            val rublesSymbol = localizationService.localizeTextKey("rublesSymbol")

            val referencePrices: Map<String, Double> = gasStation.embedded.referencePrices
            val discountCorporatePrices: Map<String, Double> = gasStation.embedded.discountCorporatePrices
            val pricesDecimals: Map<String, Double> = gasStation.embedded.prices

            // Stock is shown only when the user's own location, or the default location when none
            // is set, equals the station's location.
            val sourceStockLocationId = preferences.userSettings.value.preferences?.locationId ?: preferences.defaultLocationId
            val targetStockLocationId = gasStation.locationId ?: ""
            val isInternal = sourceStockLocationId == targetStockLocationId

            val options = orderedUserFuelTypes.map { fuelType ->

                val availableLiters = when {

                    // For a matching location, the first storage entry for this fuel type at that
                    // location supplies the liters. No match, or a different location, gives 0.0.
                    isInternal -> fuelStorageItems.find { it.fuelType == fuelType && it.locationId == sourceStockLocationId }?.totalLiters
                    else -> 0.0
                } ?: 0.0
                val referencePrice = referencePrices[fuelType] ?: 0.0
                // Corporate-card payment uses the corporate discount price, and any other option
                // uses the station's regular price. A price missing from its map becomes 0.0.
                val discountedPrice = if (option.isCorporateCard) (discountCorporatePrices[fuelType] ?: 0.0) else (pricesDecimals[fuelType] ?: 0.0)

                val litersBuilder = buildAnnotatedString {

                    // With balance payment, the text shows only stock. It stays empty when no
                    // liters are available.
                    if (option.isBalance) {

                        if (availableLiters > 0.0) {

                            withStyle(
                                style = SpanStyle(
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal,
                                    color = Color.Black
                                )
                            ) {

                                val valueText = DecimalFormatter.format(availableLiters)
                                append("$valueText $litersSymbol")
                            }
                        }
                    } else {

                        // The reference price is struck through only when the paid price is lower.
                        // For example, a reference of 55.0 against a paid price of 52.5 shows the
                        // struck 55.0, then the bold 52.5 per liter. A missing reference price
                        // becomes 0.0, so it is never shown struck through.
                        if (discountedPrice < referencePrice) {

                            withStyle(
                                style = SpanStyle(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = ConstantsColors.CLOUDY_80,
                                    textDecoration = TextDecoration.LineThrough
                                )
                            ) {

                                val stationPriceValue = DecimalFormatter.format(referencePrice)
                                append(stationPriceValue)
                            }
                        }

                        withStyle(
                            style = SpanStyle(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.Black
                            )
                        ) {

                            // The spaces separate the bold price from the struck reference price,
                            // so they are added only when that struck span exists.
                            if (discountedPrice < referencePrice) {
                                append("  ")
                            }

                            val valueText = DecimalFormatter.format(discountedPrice)
                            append("$valueText $rublesSymbol/$litersSymbol")
                        }
                    }
                }

                // A name supplied by the station for this type takes precedence. Otherwise the
                // localized name for the fuel key is used.
                val fuelName = (gasStation.embedded.fuelTypeNames ?: mapOf())[fuelType] ?: localizationService.localizeFuelKey(fuelType)

                StationFuelTypesItemModel(
                    fuelType = fuelType,
                    fuelName = fuelName,
                    availableText = litersBuilder
                )
            }

            // The selection is set after construction because it is a state-backed property and
            // not a constructor parameter.
            return StationFuelTypesModelImpl(
                headerText = localizationService.localizeTextKey("gasStationInfo_fuelType"),
                items = options,
                onSelect = onSelect,
            ).apply { this.selectedFuelType = selectedFuelType }
        }
    }
}
