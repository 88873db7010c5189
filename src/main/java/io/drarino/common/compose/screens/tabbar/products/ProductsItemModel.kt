/*
 * Builds item models for the products list from either a fuel product with its group or a promo
 * product, localizing texts through the shared service. Each factory sets only the fields that
 * apply and leaves the rest at ProductsItemModelImpl defaults.
 */
package io.drarino.common.compose.screens.tabbar.products

import io.drarino.common.extensions.autoSelectImageString
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelGroup
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.network.entities.UserSettingsPromoProduct
import io.drarino.common.network.entities.priceByLiter
import io.drarino.common.network.entities.localizedListBannerUptitle

interface ProductsItemModel {

	val product: UserProduct?
	val title: String
	val price: Double
	val priceType: String
	val bannerUptitle: String
	val imageUrl: String
	val link: String

	companion object {

		fun create(product: UserProduct, group: UserFuelGroup): ProductsItemModel = ProductsItemModelImpl(
			product = product,
			title = Model.shared.localizationService.localizeTextKey("packs_list_itemUptitle_${product.extra.listUptitleKey ?: ""}"
			),
			price = product.priceByLiter,
			priceType = Model.shared.localizationService.localizeTextKey("fueling_type_price"),
			bannerUptitle = group.localizedListBannerUptitle(),
			imageUrl = product.extra.images.autoSelectImageString(width = 300.0)
		)

		/**
		 * Promo items set no product, price, priceType or link, so these keep null, 0.0 and empty
		 * strings, except link, which is set below.
		 */
		fun create(product: UserSettingsPromoProduct): ProductsItemModel = ProductsItemModelImpl(
			title = product.run { Model.shared.localizationService.localizeTextKey(titleKey.orEmpty()) },
			bannerUptitle = product.run { Model.shared.localizationService.localizeTextKey(uptitleKey.orEmpty()) },
			imageUrl = product.images.autoSelectImageString(width = 300.0),
			link = product.run {
				// A non-blank urlKey is localized and used. Otherwise the raw url is used, or an
				// empty string when url is null; a urlKey of only spaces falls through to url.
				if (!urlKey.isNullOrBlank()) {
					Model.shared.localizationService.localizeTextKey(urlKey)
				} else {
					url.orEmpty()
				}
			}
		)
	}
}
