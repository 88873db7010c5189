/*
 * Holds picker data and keeps the selection in Compose snapshot state.
 */
package io.drarino.common.compose.screens.tabbar.products.productSelect

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class ProductSelectModelImpl(
    override val headerText: String, override val items: List<ProductSelectItemModel>
) : ProductSelectModel {
    /**
     * Declared in the class body, so equals, hashCode and copy ignore it.
     */
    override var selectedFuelType: String by mutableStateOf("")
}
