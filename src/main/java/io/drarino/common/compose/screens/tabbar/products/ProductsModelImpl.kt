/*
 * Holds the Compose-observable state for the products tab, mainly the buy-by-liters block. It
 * turns slider moves into liters, prices and discount text, and places the fuel order.
 * updateWithLiters stores the chosen product and resets the slider through updateWithSlider, which
 * recomputes every derived liters field. onPurchase reads litersValue and litersPrice from the
 * last updateWithSlider call, so that method must have run before a purchase. onPurchase listens
 * on the order service's result stream, pushes a screen for errors or unfinished orders, then
 * re-enables the button and drops its subscription. Nothing in this class writes the promo,
 * balance and region fields.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.yandex.metrica.YandexMetrica

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.helpers.roundedByDefault
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.tabbar.products.orderProcessing.OrderProcessingScreen
import io.drarino.common.helpers.RxResult
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserOrder
import io.drarino.common.network.entities.UserOrderItem
import io.drarino.common.network.entities.UserOrderPut
import io.drarino.common.network.entities.UserOrderStatus
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.network.entities.priceByLiter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Because this is a data class, equals, hashCode and copy cover only the three constructor values;
 * none of the mutable state below takes part in them.
 */
internal data class ProductsModelImpl(
    override val onPackSelect: (UserProduct) -> Unit,
    override val litersSymbol: String,
    override val rublesSymbol: String
) : ProductsModel {

    /**
     * Called by onWebviewScreenDismiss; while it is null, dismissing the web view does nothing.
     */
    override var digitalRegistered: (() -> Unit)? = null

    override var promoSectionText: String by mutableStateOf("")
    /**
     * Starts true, and nothing in this class sets it back to false.
     */
    override var isLoading: Boolean by mutableStateOf(true)

    override var productsGroups: List<ProductsGroupModel> by mutableStateOf(listOf())

    override var productPackModels: List<ProductsItemModel> by mutableStateOf(listOf())
    override var productLiterModel: ProductsItemModel? by mutableStateOf(null)

    override var maximumPrice: Double by mutableDoubleStateOf(0.0)

    override var gazpromPromoUrl: String by mutableStateOf("")
    override var gazpromSectionText: String by mutableStateOf("")
    override var gazpromBrandsText: String by mutableStateOf("")
    override var gazpromDescriptionText: String by mutableStateOf("")
    override var gazpromDiscountText: String by mutableStateOf("")
    override var gazpromIconResId by mutableIntStateOf(0)

    override var digitalPromoUrl: String by mutableStateOf("")
    override var digitalSectionText: String by mutableStateOf("")
    override var digitalUptitleText: String by mutableStateOf("")
    override var digitalTitleText: String by mutableStateOf("")
    override var digitalSubtitleText: String by mutableStateOf("")
    override var digitalIconResId by mutableIntStateOf(0)


    override var promoBannerIds: List<String> by mutableStateOf(listOf())

    override var promoTele2HeaderText: String by mutableStateOf("")
    override var promoTele2SubtitleText: String by mutableStateOf("")
    override var promoTele2IconResId by mutableIntStateOf(0)


    override var promoMagnitHeaderText: String by mutableStateOf("")
    override var promoMagnitSubtitleText: String by mutableStateOf("")
    override var promoMagnitIconResId by mutableIntStateOf(0)

    override var promoVTBHeaderText: String by mutableStateOf("")
    override var promoVTBIconResId by mutableIntStateOf(0)

    override var promoForaHeaderText: String by mutableStateOf("")
    override var promoForaSubtitleText: String by mutableStateOf("")
    override var promoForaAdvertisementText: String by mutableStateOf("")
    override var promoForaIconResId by mutableIntStateOf(0)
    override var promoForaUrl: String by mutableStateOf("")

    override var balanceText: String by mutableStateOf("")
    override var balanceAmount: String by mutableStateOf("")
    override var balanceVisible: Boolean by mutableStateOf(false)

    override var litersPackIconResId by mutableIntStateOf(0)
    override var litersInfoIconResId by mutableIntStateOf(0)
    override var litersTitleText: String by mutableStateOf("")
    override var litersSubtitleText: String by mutableStateOf("0f")
    /**
     * Stores the raw slider value exactly as passed in, with no clamping; only litersValue is
     * clamped.
     */
    override var litersSlider: Float by mutableFloatStateOf(0f)
    override var litersValue: Double by mutableDoubleStateOf(0.0)
    override var litersAmountText: String by mutableStateOf("")
    override var litersPrice: Double by mutableDoubleStateOf(0.0)
    override var litersTotalPriceText: String by mutableStateOf("")
    override var litersDiscountedPriceText: String by mutableStateOf("")
    override var litersPricePerLiterText: AnnotatedString by mutableStateOf(AnnotatedString(""))
    override var litersDifferenceText: String by mutableStateOf("")
    override var litersPurchaseText: String by mutableStateOf("")
    override var litersPurchaseIsEnabled by mutableStateOf(true)
    override var litersPurchaseIsProcessing by mutableStateOf(false)

    override var regionIconResId by mutableIntStateOf(0)
    override var regionHeaderText: String by mutableStateOf("")
    override var regionLocationText: String by mutableStateOf("")

    /**
     * Holds only the subscription to the order result. It is cleared and replaced when a purchase
     * starts and when its result arrives, so a handler from an earlier purchase cannot act on a
     * later order.
     */
    private var disposeBag = CompositeDisposable()

    /**
     * Passing null leaves no product, so the price fallbacks in updateWithSlider yield 0.
     */
    override fun updateWithLiters(model: ProductsItemModel?) {
        productLiterModel = model
        updateWithSlider(0F)
    }

    override fun updateWithSlider(value: Float) {
        val localizationService = Model.shared.localizationService

        // Slider position 0..1 maps to 1..15 steps of 10 liters
        val translatedValue = 1.0 + 14.0 * value.toDouble()
        // Worked examples: 0.5 gives 1 + 7 = 8, so 80 liters; 0.04 gives 1.56, rounded to 2, so 20
        // liters. Out-of-range input is clamped: 1.2 gives 17.8, rounded to 18, capped at 15, so
        // 150 liters; -0.5 gives -6, raised to 1, so 10 liters.
        val roundedValue = translatedValue.roundToInt().toDouble()
        val finalValue = min(roundedValue, 15.0)
        val minimalValue = max(finalValue, 1.0)

        litersSlider = value
        litersValue = minimalValue * 10.0
        litersAmountText = DecimalFormatter.format(input = litersValue)

        // The product's average price wins; the per-liter price is used only when the average is
        // missing, zero or negative.
        val averageRawPrice = productLiterModel?.product?.extra?.averagePrice ?: 0.0
        var pricePerLiter = averageRawPrice
        if (pricePerLiter <= 0) {
            pricePerLiter = productLiterModel?.product?.priceByLiter ?: 0.0
        }

        // The rounded per-liter price feeds the full-price total, the discount and the difference
        // shown below, so all of them agree.
        val roundedPricePerLiter = pricePerLiter.roundedByDefault()
        litersTotalPriceText =
            DecimalFormatter.format(input = litersValue * roundedPricePerLiter)

        // Keys are discount percents, values are the volume the discount starts above;
        // the discount with the largest reached volume wins
        val discounts = productLiterModel?.product?.extra?.discounts ?: emptyMap()
        // Starting at -1 lets a discount that begins at volume 0 still qualify.
        var discountMinimalVolume = -1.0

        var discountedPrice = roundedPricePerLiter
        // Example: with discounts {"5%": 50, "10%": 100} and 120 liters, the 10% tier wins in
        // either iteration order, because a later tier must have a larger volume to replace an
        // earlier one. A price of 50 becomes 45. At exactly 100 liters the 10% tier does not
        // apply, because the comparison is strict. A key that does not parse is skipped and does
        // not raise the minimal volume.
        discounts.forEach { (discountKey, discountVolume) ->
            if (discountVolume > discountMinimalVolume && litersValue > discountVolume) {
                // Strips the percent sign and accepts a comma decimal, so "7,5%" parses as 7.5.
                val discountPercent: Double? = discountKey
                    .replace("%", "")
                    .replace(",", ".")
                    .toDoubleOrNull()
                discountPercent?.let {
                    discountedPrice = roundedPricePerLiter - roundedPricePerLiter / 100.0 * it
                    discountMinimalVolume = discountVolume
                }
            }
        }
        // Rounds again because the percentage cut can produce fractional amounts.
        discountedPrice = discountedPrice.roundedByDefault()

        // Shows the discounted per-liter price in bold, then the rubles symbol in normal weight,
        // at the same size and color.
        litersPricePerLiterText = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = ConstantsColors.CLOUDY_80,
                )
            ) {
                append(
                    DecimalFormatter.format(
                        input = discountedPrice
                    )
                )
            }

            withStyle(
                style = SpanStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    color = ConstantsColors.CLOUDY_80,
                )
            ) {
                append(rublesSymbol)
            }
        }

        // This is non-zero only when a discount applied. With the 50 → 45 example it shows "-"
        // plus the formatted 5 plus the localized suffix; without a discount the text is empty.
        val differencePrice = roundedPricePerLiter - discountedPrice
        litersDifferenceText = if (differencePrice > 0) {
            "-" + DecimalFormatter.format(
                input = differencePrice
            ) + localizationService.localizeTextKey("fueling_type_price")
        } else {
            ""
        }

        // Uses the discounted per-liter price, so the example gives 45 × 120 = 5400. onPurchase
        // sends this value as the order's total price.
        litersPrice = discountedPrice * litersValue
        litersDiscountedPriceText =
            DecimalFormatter.format(input = litersPrice) + " " + rublesSymbol
        // The localized template receives the formatted liters amount as its single argument.
        litersPurchaseText =
            String.format(
                localizationService.localizeTextKey("tabbar_buyTab_purchase_purchaseArgs"),
                litersAmountText
            )
    }

    override fun onPurchase(product: UserProduct, cardBindingId: String) {
        YandexMetrica.reportEvent("purchaseFuelSelect")
        Model.shared.orderService.cleanUp()
        // Blocks repeated taps while the order is pending; both the error branch and the result
        // branch turn it back on.
        litersPurchaseIsEnabled = false
        litersPurchaseIsProcessing = true

        // The new subscription is made before orderCreate is called at the end, so the result of
        // this order is observed.
        disposeBag.clear()
        disposeBag = CompositeDisposable()

        disposeBag.add(
            Model.shared.orderService.orderResult.observable.subscribe(object :
                Consumer<RxResult<UserOrder>> {
                override fun accept(t: RxResult<UserOrder>) {
                    val result = t.result
                    val error = t.error

                    when {
                        error != null -> {
                            litersPurchaseIsEnabled = true
                            litersPurchaseIsProcessing = false
                            val turboException = error as? TurboException
                            // The code falls back to "unknown" when the error is not a
                            // TurboException or carries no code.
                            val errorCode = turboException?.error?.error ?: "unknown"
                            val errorDescription = turboException?.apiErrorDescription

                            // Bank errors go to the acquiring failure screen, which gets "unknown"
                            // in place of a missing description. All other errors go to the
                            // service failure screen, which gets the description as it is,
                            // possibly null.
                            if (turboException?.isBankError == true) {
                                Model.shared.router.screenPush(
                                    FailedAcquiringScreen(
                                        errorCode = errorCode,
                                        errorDescription = errorDescription ?: "unknown"
                                    )
                                )
                            } else {
                                Model.shared.router.screenPush(
                                    FailedServiceScreen(
                                        errorCode = errorCode,
                                        errorDescription = errorDescription
                                    )
                                )
                            }
                            // Reloads the product list after a failed order.
                            Model.shared.productsService.updateProducts()
                            disposeBag.clear()
                            disposeBag = CompositeDisposable()
                        }

                        result != null -> {
                            // An order that is not yet executed opens the processing screen. An
                            // executed one pushes no screen and only refreshes the user storage.
                            if (result.orderStatus != UserOrderStatus.EXECUTED) {
                                Model.shared.router.screenPush(OrderProcessingScreen())
                            } else {
                                Model.shared.userService.updateStorage()
                            }
                            litersPurchaseIsEnabled = true
                            litersPurchaseIsProcessing = false
                            disposeBag.clear()
                            disposeBag = CompositeDisposable()
                        }
                    }
                }
            })
        )

        // Quantity and total price come from the last updateWithSlider call, not from the product
        // passed in. The currency is taken from the first offered price, or left empty when there
        // is none.
        val orderItem = UserOrderItem(
            productId = product.id,
            productVersion = product.version,
            quantity = litersValue.roundedByDefault(),
            totalItemPrice = litersPrice.roundedByDefault(),
            currency = product.offeredPrices.firstOrNull()?.currency ?: ""
        )
        val order = UserOrderPut(
            item = orderItem,
            voucherId = null,
        )

        // The outcome comes back through the subscription made above, not as a return value.
        Model.shared.orderService.orderCreate(order, cardBindingId)
    }

    override fun onProductOptionsScreenComplete(product: UserProduct, cardBindingId: String?) {
        // Closing the options popup without a card buys nothing.
        if (cardBindingId != null) {
            // Only a non-null card binding starts a purchase.
            onPurchase(product, cardBindingId)
        }
    }

    override fun onWebviewScreenDismiss() {
        digitalRegistered?.invoke()
    }
}
