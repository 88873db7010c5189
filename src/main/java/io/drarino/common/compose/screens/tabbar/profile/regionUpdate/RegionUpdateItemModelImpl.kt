/*
 * Backs region and amount with Compose state so that changing them triggers recomposition. Because
 * id is the only constructor property, equality and hashing use id alone.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class RegionUpdateItemModelImpl(
    override val id: String,
) : RegionUpdateItemModel {

    override var region: String by mutableStateOf("")
    override var amount: String by mutableStateOf("")
}
