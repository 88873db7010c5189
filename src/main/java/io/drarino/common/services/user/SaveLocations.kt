/*
 * Writes each received Locations into the shared preferences holder, replacing the previously
 * stored value, as an RxJava side effect.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.Locations
import io.reactivex.rxjava3.functions.Consumer

internal object SaveLocations : Consumer<Locations> {
    override fun accept(locations: Locations) {
        Model.shared.preferences.locations.value = locations
    }
}
