/*
 * Holds the Compose-observed state of a fuel pack purchase screen and places the pack's order.
 * update turns a UserProduct into display text: a localized title, the image, the pack texts, a
 * styled price per liter and total, an optional higher comparison price, and a purchase button
 * label and action chosen from the product's bank-card payment options. onPurchase subscribes to
 * the shared order service's result stream, then sends the order. On the first result or error it
 * clears the progress flag and drops its subscription.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.helpers.roundedByDefault
import io.drarino.common.compose.screens.tabbar.products.orderProcessing.OrderProcessingScreen
import io.drarino.common.compose.screens.tabbar.profile.cardAdd.CardAddScreen
import io.drarino.common.extensions.autoSelectImageString
import io.drarino.common.helpers.RxResult
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserOrder
import io.drarino.common.network.entities.UserOrderItem
import io.drarino.common.network.entities.UserOrderPut
import io.drarino.common.network.entities.UserOrderStatus
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.network.entities.descriptionForPurchaseButton
import io.drarino.common.network.entities.fuelSku
import io.drarino.common.network.entities.fuelTypeFromSku
import io.drarino.common.network.entities.isNewCard
import io.drarino.common.network.entities.packDetailsDescription
import io.drarino.common.network.entities.packDetailsTitle
import io.drarino.common.network.entities.priceByLiter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * As a data class, equality, hashCode and copy use only these constructor values, so two models
 * with the same product compare equal whatever their display state.
 */
data class ProductPackModelImpl(
    override val productId: String,
    override val maxPricePerLiter: Double,
    override var product: UserProduct,
    override var onTapPurchase: (() -> Unit)? = null,
    override var onTapVoucher: (() -> Unit)? = null,
) : ProductPackModel {

    /**
     * Each field is backed by mutableStateOf, so every write from update or onPurchase makes the
     * composables that read it recompose.
     */
    override var titleText: String by mutableStateOf("")
    override var packImage: String by mutableStateOf("")
    override var packTitle: String by mutableStateOf("")
    override var packDescription: String by mutableStateOf("")
    override var pricePerLiter: AnnotatedString by mutableStateOf(buildAnnotatedString {})
    override var pricePerLiterBig: String by mutableStateOf("")
    override var priceTotal: String by mutableStateOf("")
    override var priceTotalBig: String by mutableStateOf("")
    override var errorIsVisible: Boolean by mutableStateOf(false)
    override var errorText: String by mutableStateOf("")
    override var voucherRequiredId: String by mutableStateOf("")
    override var voucherIsAllowed: Boolean by mutableStateOf(false)
    override var voucherText: String by mutableStateOf("")
    override var voucherResId: Int by mutableStateOf(0)
    override var appliedId: String by mutableStateOf("")
    override var appliedRequirement: String by mutableStateOf("")
    override var appliedPercent: String by mutableStateOf("")
    override var appliedDescription: String by mutableStateOf("")
    override var appliedResId: Int by mutableStateOf(0)
    override var purchaseText: String by mutableStateOf("")
    override var purchaseIsInProgress: Boolean by mutableStateOf(false)

    /**
     * Holds only the subscription of the current purchase; each clear is followed by a fresh bag.
     */
    private var disposeBag = CompositeDisposable()

    override fun update(product: UserProduct) {
        val localizationService = Model.shared.localizationService
        this.product = product
        this.titleText = localizationService.localizeFuelKey(key = product.fuelTypeFromSku)
        this.packImage = product.extra.images.autoSelectImageString(800.0)
        this.packTitle = product.packDetailsTitle
        this.packDescription = product.packDetailsDescription
        this.voucherIsAllowed = !product.extra.promoNotApplicable

        this.pricePerLiter = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            ) {
                // The number is drawn bold at 24sp, and the localized unit follows at 15sp with a
                // space on each side.
                append(DecimalFormatter.format(input = product.priceByLiter))
            }
            withStyle(
                style = SpanStyle(
                    color = Color.Black,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                )
            ) {
                append(" ")
                append(localizationService.localizeTextKey(key = "fueling_type_price"))
                append(" ")
            }
        }
        // The localized text is a format template filled with the formatted total.
        // offeredPrices[0] needs at least one price and throws on an empty list, while onPurchase
        // falls back to 0.0.
        this.priceTotal = localizationService
            .localizeTextKey(key = "addBalance_packDetails_headerWithTotalPriceFromArgs")
            .format(DecimalFormatter.format(input = product.offeredPrices[0].total))

        // Empty when the product has no fuel SKU or the SKU names no required promo.
        this.voucherRequiredId = product.fuelSku?.extra?.requiredPromoId.orEmpty()

        // A higher comparison price is shown only when the cap exceeds this pack's price. With
        // maxPricePerLiter 60, priceByLiter 55 and a SKU quantity of 20, pricePerLiterBig shows 60
        // and priceTotalBig shows 1200 with the rubles symbol. Without a fuel SKU, the quantity
        // counts as 0 and the total is 0.
        if (maxPricePerLiter > product.priceByLiter) {
            val fuel = product.fuelSku
            val priceTotal = maxPricePerLiter * (fuel?.quantity ?: 0.0)
            this.pricePerLiterBig =
                "${DecimalFormatter.format(maxPricePerLiter)} ${localizationService.localizeTextKey(key = "fueling_type_price")}"
            this.priceTotalBig =
                "${DecimalFormatter.format(priceTotal)} ${localizationService.localizeTextKey(key = "rublesSymbol")}"
        } else {
            // Cleared so that values from an earlier update with a higher cap do not linger.
            this.pricePerLiterBig = ""
            this.priceTotalBig = ""
        }

        // A label is picked only when exactly one bank-card option exists. A new card gets the
        // add-card label and a tap handler that opens CardAddScreen; a saved card shows its own
        // description. Zero or several cards get the generic pack label. onTapPurchase is never
        // reset here, so a handler set by an earlier update stays.
        val cards = product.paymentOptions.filter { it.method == "bank-card" }
        if (cards.count() == 1) {
            val card = cards.first()
            if (card.isNewCard) {
                purchaseText =
                    localizationService.localizeTextKey(key = "profile_userCards_addNew")
                onTapPurchase = {
                    Model.shared.router.screenPush(CardAddScreen())
                }
            } else {
                purchaseText = card.descriptionForPurchaseButton
            }
        } else {
            purchaseText =
                localizationService.localizeTextKey(key = "productPurchaseButton_pack")
        }
    }

    override fun onPurchase(product: UserProduct, cardBindingId: String) {
        Model.shared.orderService.cleanUp()

        // Stays true until the subscription below receives a result or an error.
        purchaseIsInProgress = true

        // Disposes any subscription left from an earlier attempt, so a single result is never
        // handled twice.
        disposeBag.clear()
        disposeBag = CompositeDisposable()

        // The subscription is made before orderCreate is called, so a result published during that
        // call is caught.
        disposeBag.add(
            Model.shared.orderService.orderResult.observable.subscribe(
                Consumer<RxResult<UserOrder>> {
                    val output = it.result
                    val error = it.error
                    // When no errorAction is set, the error only clears the progress flag.
                    if (error != null) {
                        purchaseIsInProgress = false
                        val action = Model.shared.errorAction
                        action?.invoke(error)

                        // Clearing from inside the callback disposes this very subscription, so
                        // each purchase handles one outcome.
                        disposeBag.clear()
                        disposeBag = CompositeDisposable()
                    } else if (output != null) {
                        // An executed order only refreshes the user's stored data; any other
                        // status opens the processing screen.
                        if (output.orderStatus == UserOrderStatus.EXECUTED) {
                            Model.shared.userService.updateStorage()
                        } else {
                            Model.shared.router.screenPush(screen = OrderProcessingScreen())
                        }

                        purchaseIsInProgress = false

                        disposeBag.clear()
                        disposeBag = CompositeDisposable()
                    }
                }
            )
        )

        // One pack is ordered. Its price and currency come from the first offered price, with 0.0
        // and an empty currency when there is none, and the price is passed through
        // roundedByDefault.
        val orderPut = UserOrderPut(
            item = UserOrderItem(
                productId = product.id,
                productVersion = product.version,
                quantity = 1.0,
                totalItemPrice = (product.offeredPrices.firstOrNull()?.total ?: 0.0).roundedByDefault(),
                currency = product.offeredPrices.firstOrNull()?.currency.orEmpty(),
            ),
            // A blank promo id is sent as no promo
            voucherId = appliedId.ifBlank { null }
        )
        // The given card binding id is passed along with the order.
        Model.shared.orderService.orderCreate(
            params = orderPut,
            bindingId = cardBindingId,
        )
    }
}
