/*
 * Turns a network pump record into the display data the pump button reads, judged against one
 * selected fuel type.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStationPump

interface StationPumpModel {
    val id: String
    val number: String
    val isAvailable: Boolean
    val status: String
    val inactiveIconResId: Int

    companion object {
        /**
         * The pump counts as available only if its fuel types list contains fuelType exactly. The
         * icon id is looked up by name on every call.
         */
        fun create(pump: GasStationPump, fuelType: String): StationPumpModel = StationPumpModelImpl(
            id = pump.id,
            number = pump.number.toString(),
            isAvailable = pump.embedded.fuelTypes.contains(fuelType),
            status = pump.status,
            inactiveIconResId = Model.shared.resources.getDrawableResId("ic_refuel_pump_inactive")
        )
    }
}
