/*
 * Immutable holder for the popup's texts, a dots resource id and an optional confirm callback, all
 * read by StationDistantScreen to build its content.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant

data class StationDistantModelImpl(
    override val headerText: String,
    override val stationText: String,
    override val addressText: String,
    override val distanceLeftText: String,
    override val distanceRightText: String,
    override val cancelText: String,
    override val confirmText: String,
    override val dotsResId: Int,
    override val onConfirm: (() -> Unit)?
) : StationDistantModel
