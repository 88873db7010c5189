package io.drarino.common.services.user

import io.drarino.common.network.entities.GasStationSettings
import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.UserSettings
import io.reactivex.rxjava3.functions.Function3

/**
 * Combine the results loaded for a logged-out user; the values
 * themselves are discarded.
 */
internal object LoggedOutCombiner : Function3<Locations, GasStationSettings, UserSettings, Unit> {
    /**
     * Only the arrival of all three results matters here, because their contents are never read.
     */
    override fun apply(locations: Locations, settings: GasStationSettings, userSettings: UserSettings) = Unit
}
