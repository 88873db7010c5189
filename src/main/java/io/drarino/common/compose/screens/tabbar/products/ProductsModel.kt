/*
 * Declares the state and actions of the products tab as one interface whose properties are mostly
 * mutable, so the screen can read them and handlers can reassign them. create builds a
 * ProductsModelImpl from the pack-selection callback and the two localized unit symbols. In an
 * also block it then fills in the static section texts and drawable ids before returning the
 * model. Values that depend on user data are not set there; these include balanceAmount,
 * regionLocationText, the liters figures and the product lists.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.ui.text.AnnotatedString
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserProduct
import io.drarino.turbo.R

interface ProductsModel {

	/**
	 * Fixed at creation from the create argument; unlike digitalRegistered, it is not nullable and
	 * cannot be replaced.
	 */
	val onPackSelect: (UserProduct) -> Unit

	val litersSymbol: String
	val rublesSymbol: String

	var isLoading: Boolean

	var promoBannerIds: List<String>

	var promoSectionText: String
	var gazpromSectionText: String
	var gazpromBrandsText: String
	var gazpromDescriptionText: String
	var gazpromDiscountText: String
	var gazpromIconResId: Int
	var gazpromPromoUrl: String

	var digitalSectionText: String
	var digitalTitleText: String
	var digitalUptitleText: String
	var digitalSubtitleText: String
	var digitalIconResId: Int
	var digitalPromoUrl: String
	/**
	 * Nullable and mutable, so the handler may be missing or attached later; callers must check
	 * for null before invoking it.
	 */
	var digitalRegistered: (() -> Unit)?

	var promoTele2HeaderText: String
	var promoTele2SubtitleText: String
	var promoTele2IconResId: Int
	var promoMagnitHeaderText: String
	var promoMagnitSubtitleText: String
	var promoMagnitIconResId: Int
	var promoVTBHeaderText: String
	var promoVTBIconResId: Int
	var promoForaHeaderText: String
	var promoForaSubtitleText: String
	var promoForaAdvertisementText: String
	var promoForaIconResId: Int
	var promoForaUrl: String

	var litersTitleText: String
	var litersSubtitleText: String
	var litersPackIconResId: Int
	var litersInfoIconResId: Int
	var litersAmountText: String
	var litersValue: Double
	var litersDifferenceText: String
	var litersDiscountedPriceText: String
	/**
	 * An AnnotatedString rather than a String, so the per-liter price can carry Compose styling
	 * spans.
	 */
	var litersPricePerLiterText: AnnotatedString
	var litersTotalPriceText: String
	var litersPurchaseIsEnabled: Boolean
	var litersPurchaseIsProcessing: Boolean
	var litersPurchaseText: String
	var litersPrice: Double
	var litersSlider: Float
	var maximumPrice: Double

	var balanceText: String
	var balanceAmount: String
	var balanceVisible: Boolean

	var regionHeaderText: String
	var regionLocationText: String
	var regionIconResId: Int

	var productPackModels: List<ProductsItemModel>
	/**
	 * Nullable, matching updateWithLiters, which also accepts null.
	 */
	var productLiterModel: ProductsItemModel?
	var productsGroups: List<ProductsGroupModel>

	fun onPurchase(product: UserProduct, cardBindingId: String)
	fun updateWithSlider(value: Float)
	fun updateWithLiters(model: ProductsItemModel?)
	/**
	 * Unlike onPurchase, the card binding id may be null here.
	 */
	fun onProductOptionsScreenComplete(product: UserProduct, cardBindingId: String?)
	fun onWebviewScreenDismiss()

	companion object {

		// The two symbols are localized here and passed to the constructor because they are vals;
		// every other text is assigned afterwards through the mutable properties.
		fun create(onPackSelect: (UserProduct) -> Unit): ProductsModel = ProductsModelImpl(
			onPackSelect = onPackSelect,
			litersSymbol = Model.shared.localizationService.localizeTextKey("litersSymbol"),
			rublesSymbol = Model.shared.localizationService.localizeTextKey("rublesSymbol")
		).also {
			// The nested with blocks let localizeTextKey and getDrawableResId be called without
			// qualification against the localization service and the resources.
			with(Model.shared.localizationService) {
				with(Model.shared.resources) {
					it.promoSectionText = localizeTextKey("tabbar_buyTab_promo_section")

					it.balanceText = localizeTextKey("tabbar_buyTab_refuel_balance")

					it.gazpromSectionText = localizeTextKey("tabbar_buyTab_refuel_section")
					it.gazpromBrandsText = localizeTextKey("tabbar_buyTab_refuel_partners")
					it.gazpromDescriptionText = localizeTextKey("tabbar_buyTab_refuel_message")
					it.gazpromDiscountText = localizeTextKey("tabbar_buyTab_refuel_discount")
					// Icons are looked up by resource name at run time through getDrawableResId.
					it.gazpromIconResId = getDrawableResId("ic_pack_promo")

					it.digitalSectionText = localizeTextKey("tabbar_buyTab_digital_section")
					// Neither digitalTitleText, digitalPromoUrl nor gazpromPromoUrl is assigned in
					// this block.
					it.digitalUptitleText = localizeTextKey("tabbar_buyTab_digital_uptitle")
					it.digitalSubtitleText = localizeTextKey("tabbar_buyTab_digital_subtitle")
					it.digitalIconResId = getDrawableResId("ic_products_digital")

					it.promoTele2HeaderText = localizeTextKey("tele2_promoSmall_header_v2")
					it.promoTele2SubtitleText = localizeTextKey("tele2_promoSmall_message_v2")
					it.promoTele2IconResId = getDrawableResId("ic_tele2_small")
					it.promoMagnitHeaderText = localizeTextKey("magnit_promoSmall_header")
					it.promoMagnitSubtitleText = localizeTextKey("magnit_promoSmall_message")
					it.promoMagnitIconResId = getDrawableResId("ic_magnit_small")
					it.promoVTBHeaderText = localizeTextKey("vtb_promoSmall_header")
					it.promoVTBIconResId = getDrawableResId("ic_vtb_small")

					it.promoForaHeaderText = localizeTextKey("fora_promoSmall_header")
					it.promoForaSubtitleText = localizeTextKey("fora_promoSmall_message")
					it.promoForaAdvertisementText = localizeTextKey("fora_promoSmall_advertisement")
					// Unlike the other icons, this one uses the generated R.drawable constant
					// directly, so the drawable must exist when the code compiles rather than only
					// when it is looked up by name.
					it.promoForaIconResId = R.drawable.ic_fora_small
					it.promoForaUrl = localizeTextKey("fora_promoSmall_link")

					it.litersPackIconResId = getDrawableResId("ic_products_packs")
					it.litersInfoIconResId = getDrawableResId("ic_products_info")
					it.litersTitleText = localizeTextKey("tabbar_buyTab_purchase_section")
					it.litersSubtitleText = localizeTextKey("tabbar_buyTab_purchase_subtitle")

					it.regionIconResId = getDrawableResId("ic_products_location")
					it.regionHeaderText = localizeTextKey("tabbar_buyTab_purchase_region")
				}
			}
		}
	}
}
