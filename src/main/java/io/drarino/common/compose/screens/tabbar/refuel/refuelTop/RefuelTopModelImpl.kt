/*
 * Backs RefuelTopModel with Compose snapshot state for state, isVisible and stations, so writing
 * them recomposes any readers. The icon id and the empty texts are plain fields, so changing them
 * causes no recomposition.
 */
package io.drarino.common.compose.screens.tabbar.refuel.refuelTop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * As a data class, equals and hashCode use only onSelect, not the properties declared in the body.
 */
data class RefuelTopModelImpl(
    override val onSelect: (String) -> Unit,
) : RefuelTopModel {
    override var defaultIconResId: Int = 0
    /**
     * A new model starts in LOADING and hidden.
     */
    override var state by mutableStateOf(RefuelTopState.LOADING)
    override var isVisible by mutableStateOf(false)
    override var stations by mutableStateOf(emptyList<RefuelTopItemModel>())

    override var emptyStationsTitle: String = ""
    override var emptyStationsSubtitle: String = ""
    override var emptyFilteredTitle: String = ""
    override var emptyFilteredSubtitle: String = ""
}
