/*
 * Builds product list groups from either a fuel group or a promo group, pairing a localized title
 * and a unit string with item models the caller has already built.
 */
package io.drarino.common.compose.screens.tabbar.products

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelGroup
import io.drarino.common.network.entities.UserSettingsPromoGroup
import io.drarino.common.network.entities.localizedListHeader

interface ProductsGroupModel {

	val title: String
	val unit: String
	val products: List<ProductsItemModel>

	companion object {

		// A null unit on the fuel group becomes an empty string.
		fun create(group: UserFuelGroup, products: List<ProductsItemModel>): ProductsGroupModel = ProductsGroupModelImpl(
			title = group.localizedListHeader(),
			unit = group.unit ?: "",
			products = products
		)

		// Promo groups always get the fixed unit string promo, not a value read from the group.
		fun create(group: UserSettingsPromoGroup, products: List<ProductsItemModel>): ProductsGroupModel {
			return ProductsGroupModelImpl(
				title = Model.shared.localizationService.localizeTextKey(group.titleKey),
				unit = "promo",
				products = products
			)
		}
	}
}
