/*
 * Waits for user identities, then joins the nine user data streams given at construction into one
 * Unit stream through LoggedInCombiner. The identities value itself is ignored, and arrives only
 * as the trigger that starts the join.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.GasStationSettings
import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserVoucherList
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Pipeline that combines the data loaded for a logged-in user
 * once the user identities are received.
 */
internal class LoggedInLoad(
    private val locations: Observable<Locations>,
    private val settings: Observable<GasStationSettings>,
    private val userAcceptances: Observable<UserAcceptances>,
    private val userSettings: Observable<UserSettings>,
    private val userCardBindings: Observable<UserCardBindings>,
    private val userFuelTypes: Observable<Map<String, List<String>>>,
    private val userFuelStorage: Observable<UserFuelStorage>,
    private val userFuelGroups: Observable<UserFuelGroups>,
    private val vouchers: Observable<UserVoucherList>
) : Function<UserIdentities, ObservableSource<out Unit>> {
    /**
     * combineLatest emits nothing until each of the nine sources has emitted at least once; after
     * that, every new item from any source yields another Unit. For example, if locations emits
     * twice after all the others have emitted once, two Units follow. If any source fails, the
     * combined stream fails with that error. A source that completes without emitting makes the
     * whole result complete empty.
     */
    override fun apply(it: UserIdentities) = Observable.combineLatest(
        locations,
        settings,
        userAcceptances,
        userSettings,
        userCardBindings,
        userFuelTypes,
        userFuelStorage,
        userFuelGroups,
        vouchers,
        LoggedInCombiner
    )
}
