/*
 * Immutable holder behind StationPumpModel; as a data class, it compares by all five fields.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

internal data class StationPumpModelImpl(
    override val id: String,
    override val number: String,
    override val isAvailable: Boolean,
    override val status: String,
    override val inactiveIconResId: Int
): StationPumpModel
