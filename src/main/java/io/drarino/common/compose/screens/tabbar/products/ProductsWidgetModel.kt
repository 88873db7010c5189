/*
 * Declares the widget's display values and tap callback. create() returns an Impl already filled
 * by update with an empty fuel name and a zero amount.
 */
package io.drarino.common.compose.screens.tabbar.products

interface ProductsWidgetModel {

    val title: String
    val iconResId: Int
    var fuelName: String
    var amount: String

    var onSelect: (() -> Unit)?

    fun update(fuelName: String, amount: Double)

    companion object {
        fun create(): ProductsWidgetModel {
            return ProductsWidgetModelImpl().also { model ->
                model.update("", 0.0)
            }
        }
    }
}
