/*
 * Holds the refuel filter's fuel lists as Compose state, so assigning a new list recomposes its
 * readers; onListSelect carries the caller's selection callback.
 */
package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class RefuelFilterControlModelImpl(
    override var onListSelect: ((RefuelFilterListModel) -> Unit)?
) : RefuelFilterControlModel {

    // Fuel lists
    override var fuelLists: List<RefuelFilterListModel> by mutableStateOf(listOf())
}
