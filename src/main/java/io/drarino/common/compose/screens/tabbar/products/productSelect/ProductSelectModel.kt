/*
 * Builds the state for a fuel-type picker. Offered fuel types are ordered by the user's saved sort
 * order. Each one is paired with its localized name and its stored liter total. The result is a
 * Compose-backed model with the given selection applied. Preferences and localization come from
 * the shared Model singleton.
 */
package io.drarino.common.compose.screens.tabbar.products.productSelect

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelStorageItem
import io.drarino.common.services.localization.LocalizationService

interface ProductSelectModel {
    companion object {
        fun create(
            selectedFuelType: String, fuelTypes: List<String>, fuelStorage: List<UserFuelStorageItem>
        ): ProductSelectModel {
            val userDefaults = Model.shared.preferences.userSettings.value.defaults
            // Without user defaults there is no preferred order, so fuelTypes keep their given
            // order.
            val sortOrderFuelTypes = userDefaults?.sortOrderFuelTypes ?: emptyList()
            // Fuel types in the user's preferred order first, then the remaining ones
            val sortedFuelTypes = sortOrderFuelTypes.filter { fuelTypes.contains(it) }.toMutableList()
            // Example: sort order [B, X, A] with fuelTypes [A, C, B] gives [B, A, C], and X is
            // dropped.
            sortedFuelTypes.addAll(fuelTypes.filter { !sortOrderFuelTypes.contains(it) })
            val localizationService: LocalizationService = Model.shared.localizationService
            val litersSymbol = localizationService.localizeTextKey("litersSymbol")
            val items = sortedFuelTypes.map {
                // Only the first storage entry for a fuel type counts, and a type with no entry
                // shows 0.0 liters.
                val entry = fuelStorage.firstOrNull { fs -> fs.fuelType == it }
                val amount = entry?.totalLiters ?: 0.0
                ProductSelectItemModel(
                    fuelType = it, fuelName = localizationService.localizeFuelKey(it), availableAmount = amount, availableText = "${DecimalFormatter.format(amount)} $litersSymbol"
                )
            }
            val model = ProductSelectModelImpl(
                headerText = localizationService.localizeTextKey("gasStationInfo_fuelType"), items = items
            )
            // Assigned after construction because the selection is a state property outside the
            // constructor.
            model.selectedFuelType = selectedFuelType
            return model
        }
    }

    val headerText: String

    var selectedFuelType: String

    val items: List<ProductSelectItemModel>
}
