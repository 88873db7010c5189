/*
 * Packs one UserSettings, Locations and UserFuelStorage value into a Triple, so an RxJava operator
 * that takes a Function3 can pass all three on as one item.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserSettings
import io.reactivex.rxjava3.functions.Function3

internal object RegionUpdateScreenOnCreate1 :
    Function3<UserSettings, Locations, UserFuelStorage, Triple<UserSettings, Locations, UserFuelStorage>> {
    override fun apply(
        userSettings: UserSettings,
        locations: Locations,
        userFuelStorage: UserFuelStorage
    ): Triple<UserSettings, Locations, UserFuelStorage> {
        // Triple order matches parameter order: first is settings, second locations, third fuel
        // storage.
        return Triple(userSettings, locations, userFuelStorage)
    }
}
