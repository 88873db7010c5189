/*
 * Holds ProductsItemModel values; every field has a null, zero or empty default, so each factory
 * sets only the fields it knows.
 */
package io.drarino.common.compose.screens.tabbar.products

import io.drarino.common.network.entities.UserProduct

internal data class ProductsItemModelImpl(
	override val product: UserProduct? = null,
	override val title: String = "",
	override val price: Double = 0.0,
	override val priceType: String = "",
	override val bannerUptitle: String = "",
	override val imageUrl: String = "",
	override val link: String = ""
) : ProductsItemModel
