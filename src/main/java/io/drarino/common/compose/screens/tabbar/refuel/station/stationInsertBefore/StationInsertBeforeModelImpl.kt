/*
 * Holds the values built by StationInsertBeforeModel.create as a plain immutable data class; it
 * does no lookups or styling itself.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertBefore

import androidx.compose.ui.text.AnnotatedString

data class StationInsertBeforeModelImpl(
    override val iconResId: Int,
    override val headerText: AnnotatedString,
    override val messageText: String,
    override val discardText: String,
    override val closeText: String,
    override val onDiscard: (() -> Unit)?,
    override val onClose: (() -> Unit)?,
) : StationInsertBeforeModel
