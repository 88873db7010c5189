/*
 * Models one named fuel list whose selected and enabled flags are observable Compose state.
 */
package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class RefuelFilterListModel(
    val id: String,
    val listName: String,
    val fuelTypes: List<String>
) {
    /**
     * These body properties sit outside equals, hashCode and copy, so a copy starts unselected.
     */
    var isSelected by mutableStateOf(false)
    var isEnabled by mutableStateOf(true)
}
