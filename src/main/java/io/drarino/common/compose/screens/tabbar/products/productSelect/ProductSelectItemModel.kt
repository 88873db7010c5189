/*
 * One fuel picker row: fuel key, shown name, liters and label.
 */
package io.drarino.common.compose.screens.tabbar.products.productSelect

data class ProductSelectItemModel(
    val fuelType: String, val fuelName: String, val availableAmount: Double, val availableText: String
)
