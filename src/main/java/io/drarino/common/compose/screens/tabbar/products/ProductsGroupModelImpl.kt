/*
 * Value holder behind ProductsGroupModel, so equality compares title, unit and products.
 */
package io.drarino.common.compose.screens.tabbar.products

data class ProductsGroupModelImpl(
	override val title: String,
	override val unit: String,
	override val products: List<ProductsItemModel>
) : ProductsGroupModel
