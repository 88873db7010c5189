/*
 * Plain data holder returned by StationGasModel.create; its data-class equality compares the
 * callbacks by reference.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationGas

import androidx.compose.ui.text.AnnotatedString

data class StationGasModelImpl(
    override val iconResId: Int,
    override val headerText: AnnotatedString,
    override val messageText: String,
    override val discardText: String,
    override val closeText: String,
    override val onDiscard: (() -> Unit)?,
    override val onClose: (() -> Unit)?,
) : StationGasModel
