/*
 * Action that hides the service's top panel, publishes the station's ID as the selection, and then
 * runs the optional completion.
 */
package io.drarino.common.services.map

import io.drarino.common.network.entities.GasStationMinimum

internal class SelectStationAction(
    private val service: MapService,
    private val station: GasStationMinimum,
    private val completion: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // The panel is hidden before the new ID is accepted, so code reacting to the selection
        // sees the panel already hidden.
        service.topModel.isVisible = false
        service.selectedId.accept(station.id)
        completion?.invoke()
    }
}
