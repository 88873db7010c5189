/*
 * Holds what the filter control reads: a mutable chip list and an optional selection callback. The
 * factory sets only the callback.
 */
package io.drarino.common.compose.screens.tabbar.refuel

interface RefuelFilterControlModel {
    var onListSelect: ((RefuelFilterListModel) -> Unit)?
    var fuelLists : List<RefuelFilterListModel>

    companion object {
        fun create(
            onListSelect: ((RefuelFilterListModel) -> Unit)? = null,
        ): RefuelFilterControlModel {
            return RefuelFilterControlModelImpl(
                onListSelect = onListSelect,
            )
        }
    }
}
