/*
 * Builds the cards for the refuel top list from stations, the selected fuel types and a Location.
 * Stations are sorted cheapest first, trimmed to those that have a price for the selected fuels
 * and are allowed by the selected vouchers, and capped at 20. Each remaining station becomes a
 * RefuelTopItemModel with localized distance, price and price-gap text. Localized strings and
 * voucher preferences are read once per apply call from Model.shared.
 */
package io.drarino.common.services.map

import android.location.Location
import io.drarino.common.compose.screens.tabbar.refuel.refuelTop.RefuelTopItemModel
import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStationMinimum
import io.drarino.common.network.entities.getTopFuelPrice
import io.drarino.common.network.entities.getTopFuelType
import io.drarino.common.network.entities.getImageUrl
import io.drarino.common.network.entities.location
import io.drarino.common.preferences.Preferences
import io.drarino.common.preferences.helpers.PreferencesList

internal class TopStationsMapper(
    private val selectedFuelTypes: PreferencesList,
    private val location: Location
) : io.reactivex.rxjava3.functions.Function<
        List<GasStationMinimum>,
        Pair<List<GasStationMinimum>, List<RefuelTopItemModel>>> {

    override fun apply(
        gasStations: List<GasStationMinimum>
    ): Pair<List<GasStationMinimum>, List<RefuelTopItemModel>> {

        // Cheapest first, ties broken by nearer. Prices are compared exactly, so any gap, however
        // small, orders the stations; only equal prices fall back to the distance check.
        val comparator = Comparator<GasStationMinimum> { station1, station2 ->
            val price1 = station1.getTopFuelPrice(selectedFuelTypes.list) ?: 0.0
            val price2 = station2.getTopFuelPrice(selectedFuelTypes.list) ?: 0.0
            if (price1 == price2)
                station1.location.distanceTo(location).compareTo(station2.location.distanceTo(location))
            else
                price1.compareTo(price2)
        }

        val preferences: Preferences = Model.shared.preferences
        val localizationService = Model.shared.localizationService
        val rublesSymbol = localizationService.localizeTextKey("rublesSymbol")
        val distMetersUnits = localizationService.localizeTextKey("fueling_distanceWarning_meters")
        val distKilometersUnits = localizationService.localizeTextKey("fueling_distanceWarning_kilometers")
        val bestPriceText = localizationService.localizeTextKey("gasStationTop_bestPrice")
        val defaultBrand = localizationService.localizeTextKey("gasStationTop_defaultBrand")
        // Build allowed station IDs from vouchers matching current map promo selection only
        val allowedIds = ArrayList<String>()
        val selectedPromoIds = preferences.mapFuelLists.value.list
        for (v in preferences.userVouchers.value.vouchers) {
            if (selectedPromoIds.contains(v.promoId)) {
                allowedIds.addAll(v.allowedStations ?: listOf())
            }
        }
        // An empty list means no voucher restricts the stations, matching the rule in
        // StationsUpdatesMapper.
        val uniqueAllowed = allowedIds.distinct().toMutableList()

        // The sort counts a missing price as 0.0, so unpriced stations sort first; the filter then
        // removes them, and the 20 cap applies after both filters.
        val topStations = gasStations.sortedWith(comparator)
            .filter { it.getTopFuelPrice(selectedFuelTypes.list) != null }
            .filter { uniqueAllowed.isEmpty() || uniqueAllowed.contains(it.id) }
            .take(20)

        val topCardItems = ArrayList<RefuelTopItemModel>(topStations.size)

        // When location permission is not granted, every card's distance text is empty.
        val authorized = Model.shared.locationService.isPermissionsGranted()
        // The first card's price is the baseline for every price gap below; an empty list leaves
        // it at 0.0.
        val bestValue = topStations.getOrNull(0)?.let { it.getTopFuelPrice(selectedFuelTypes.list) } ?: 0.0
        for ((i, station) in topStations.withIndex()) {
            // A single card is never marked best.
            val isBest = i == 0 && topStations.size > 1
            val distance = station.location.distanceTo(location)
            val dist = if (authorized) {
                // For example, 1530 m gives "1.5" followed by the kilometre unit, and 850 m gives
                // "850.0" followed by the metre unit.
                if (distance >= 1000) {
                    "%.1f $distKilometersUnits".format(distance / 1000)
                } else {
                    "%.1f $distMetersUnits".format(distance)
                }
            } else {
                ""
            }

            val price = station.getTopFuelPrice(selectedFuelTypes.list) ?: 0.0
            // A null or blank brand falls back to the localized default brand.
            val title = station.publicBrand?.takeIf { it.isNotBlank() } ?: defaultBrand
            // With exactly one fuel selected the fuel label is empty; otherwise it names the fuel
            // type whose price was chosen, and a null type is looked up as "".
            val fuel = if (selectedFuelTypes.list.size != 1) {
                localizationService.localizeFuelKey(station.getTopFuelType(selectedFuelTypes.list) ?: "")
            } else {
                ""
            }
            val diff = price - bestValue
            // For example, with a best price of 50.0, a 51.25 station shows "+ 1.25" and the
            // rubles symbol, while an equal price shows nothing.
            val priceDiff = if (isBest) bestPriceText else if (diff > 0) "+ %.2f $rublesSymbol".format(diff) else ""

            val item = RefuelTopItemModel(
                station.id,
                title,
                dist,
                "$price $rublesSymbol",
                priceDiff,
                fuel,
                station.getImageUrl(),
                isBest,
            )
            topCardItems.add(item)
        }

        // The input list is returned unchanged and unsorted beside the cards.
        return Pair(gasStations, topCardItems)
    }
}
