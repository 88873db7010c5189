/*
 * Stores the values built by StationInsertAfterModel.create in a data class, so instances get
 * generated equals, hashCode and copy over all seven properties.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter

import androidx.compose.ui.text.AnnotatedString

data class StationInsertAfterModelImpl(
    override val iconResId: Int,
    override val headerText: AnnotatedString,
    override val messageText: String,
    override val discardText: String,
    override val closeText: String,
    override val onDiscard: (() -> Unit)?,
    override val onClose: (() -> Unit)?,
) : StationInsertAfterModel
