/*
 * Concrete picker model whose selection is held in Compose snapshot state, so composables reading
 * it recompose when it changes.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class StationFuelTypesModelImpl(
    override val headerText: String,
    override val items: List<StationFuelTypesItemModel>,
    override val onSelect: (String) -> Unit,
) : StationFuelTypesModel {

    /**
     * Declared outside the constructor, so data-class equality, hashing and copy() ignore it.
     */
    override var selectedFuelType: String by mutableStateOf("")
}
