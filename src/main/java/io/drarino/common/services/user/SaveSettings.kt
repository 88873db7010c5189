/*
 * Writes each received GasStationSettings into the shared preferences settings value, replacing
 * whatever was stored before, as an RxJava side effect.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStationSettings
import io.reactivex.rxjava3.functions.Consumer

internal object SaveSettings : Consumer<GasStationSettings> {
    override fun accept(t: GasStationSettings) {
        Model.shared.preferences.settings.value = t
    }
}
