/*
 * Merges the nine responses loaded for a logged-in user into a single Unit signal, dropping every
 * value.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.GasStationSettings
import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserVoucherList
import io.reactivex.rxjava3.functions.Function9

/**
 * Combine all responses loaded for a logged-in user; the values
 * themselves are discarded.
 */
internal object LoggedInCombiner : Function9<Locations, GasStationSettings, UserAcceptances, UserSettings,
        UserCardBindings, Map<String, List<String>>, UserFuelStorage, UserFuelGroups, UserVoucherList, Unit> {
    /**
     * The parameter order must match the source order passed to combineLatest in LoggedInLoad,
     * since RxJava feeds the sources to this function by position. Each call yields Unit, so
     * downstream only learns that a fresh combination occurred.
     */
    override fun apply(
        locations: Locations,
        settings: GasStationSettings,
        acceptances: UserAcceptances,
        userSettings: UserSettings,
        bindings: UserCardBindings,
        fuelTypes: Map<String, List<String>>,
        storage: UserFuelStorage,
        groups: UserFuelGroups,
        vouchers: UserVoucherList) = Unit
}
