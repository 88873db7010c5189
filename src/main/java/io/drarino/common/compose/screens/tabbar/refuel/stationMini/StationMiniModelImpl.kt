/*
 * Keeps the Compose-observable state of a compact gas-station sheet: station header, chosen fuel
 * type, card payment option with its prices, liter balances and a list of shop products that can
 * be ordered. update(gasStation) fills this state from a loaded station. The first call picks a
 * preferred fuel type and the first card option. Later calls keep the chosen fuel and re-derive
 * prices. Each update chain runs updateFuelType first, because the balance and price helpers read
 * fuelTypeSelected, and runs updateOptionsHeader last, because it reads flags the others set. Shop
 * orders go from createOrder through putShoppingOrder into pingShoppingOrder polling, with every
 * subscription held in shoppingBag until stop() clears it.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.DigitalLitersModel
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.screens.tabbar.profile.cardAdd.CardAddScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionCoffeeItemModel
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionCoffeeItemStatus
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedModel
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess.CoffeeSuccessModel
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess.CoffeeSuccessScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.ShoppingOrderList
import io.drarino.common.network.entities.ShoppingOrderPut
import io.drarino.common.network.entities.ShoppingOrderPutItem
import io.drarino.common.network.entities.ShoppingOrderStatus
import io.drarino.common.network.entities.ShoppingProduct
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.descriptionForGasStationOption
import io.drarino.common.network.entities.getFormattedName
import io.drarino.common.network.entities.imageUrl
import io.drarino.common.network.entities.isCardBinding
import io.drarino.common.network.entities.isCorporateCard
import io.drarino.common.network.entities.isNewCard
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * As a data class, its equals, hashCode and copy use only these constructor parameters, so none of
 * the mutable state declared in the body takes part in equality.
 */
internal data class StationMiniModelImpl(
    override val stationId: String,
    override var station: GasStation? = null,

    override val litersBalanceText: String,
    override val litersDigitalText: String,
    override val litersPartnersText: String,
    override val litersInfoIconResId: Int,
    override val litersInfoText: String,
    override val litersInfoUrl: String,

    override val constDefaultIconResId: Int,
    override val constAutomaticIconResId: Int,
    override val constDirectionsText: String,
    override val constDirectionsIconResId: Int,
    override val constDropDownIconResId: Int,
    override val constFuelTypesText: String,
    override val constLitersText: String,
    override val constLitersIconResId: Int,
    override val constRefuelText: String,
    override val constMaintenanceText: String,
    override val constSelectedIconResId: Int,
    override val constUnselectedIconResId: Int,
    override val constStationHowTo: String,
    override val constStationHowToUrl: String,

    override val constStationAuto: String,
    override val constStationManual: String,
    override val constArrowUpResId: Int,
    override val onDismiss: () -> Unit

): StationMiniModel {
    override var onShoppingSuccess: (() -> Unit)? = null

    /**
     * Set by update(gasStation) when the station's promo id equals "coffee" in any letter case; a
     * missing promo leaves it false.
     */
    override var isCoffeePromoActive by mutableStateOf(false)
    override var isLitersSelected by mutableStateOf(false)
    /**
     * Both models get the same total-liters text from updateOptionWithBalance, or an empty string
     * when the total is zero or the locations differ.
     */
    override val unselectedLitersModel = DigitalLitersModel.createUnselected()
    override val selectedLitersModel = DigitalLitersModel.createSelected()

    /**
     * Each availability flag looks only at the station storage item, while the matching amount
     * text can fall back to the user storage item, so an amount can be shown while its flag is
     * false.
     */
    override var litersBalanceAvailable by mutableStateOf(false)
    override var litersBalanceAmount by mutableStateOf("")
    override var litersDigitalAvailable by mutableStateOf(false)
    override var litersDigitalAmount by mutableStateOf("")
    override var litersPartnersAvailable by mutableStateOf(false)
    override var litersPartnersAmount by mutableStateOf("")

    override var isLoaded by mutableStateOf(false)
    override var stationIconUrl: String? by mutableStateOf(null)
    override var stationName by mutableStateOf("")
    override var stationAddress by mutableStateOf("")
    override var stationIsAutomatic by mutableStateOf(false)
    override var stationIsEnabled by mutableStateOf(true)

    override var fuelTypeSelected by mutableStateOf("")
    override var fuelTypeName by mutableStateOf("")
    override var fuelTypesCount by mutableIntStateOf(0)

    override var optionsHeader by mutableStateOf("")
    override var optionsWithBalance by mutableStateOf(false)
    override var optionsBenefit by mutableStateOf("")
    override var optionsMoneyCount by mutableIntStateOf(0)
    /**
     * A default PaymentOption until the first update chain selects a real one.
     */
    override var optionsMoneySelected by mutableStateOf(PaymentOption())
    override var optionsMoneyText by mutableStateOf("")
    override var optionsMoneyPrice by mutableStateOf(AnnotatedString(""))
    /**
     * updateOptionWithBalance resets this to false on each run, and paymentOption and
     * updateOptionsHeader both read it.
     */
    override var optionsLitersAvailable by mutableStateOf(false)
    override var optionsLitersAmountAnnotated by mutableStateOf(AnnotatedString(""))
    override var optionsLitersAmount by mutableStateOf("")

    override var shoppingAvailable by mutableStateOf(false)
    override var shoppingSelected by mutableStateOf(false)
    override var shoppingProduct: SessionCoffeeItemModel? by mutableStateOf(null)
    override var shoppingItems: List<SessionCoffeeItemModel> by mutableStateOf(listOf())

    /**
     * Balance payment is returned only when both flags are true; update(gasStation) resets
     * optionsWithBalance to false, and otherwise the selected card option is returned.
     */
    override val paymentOption get() = if (optionsWithBalance && optionsLitersAvailable) PaymentOption.fromBalance() else optionsMoneySelected

    /**
     * Set to the put request's orderId before the request, then to the server's order id; cleared
     * on failure, cancellation, error and stop().
     */
    internal var coffeeOrderId = ""
    /**
     * Product id of the item being ordered; cleared together with the order ids.
     */
    internal var coffeeIdProcessing = ""
    internal var coffeeOrdersCompleted = ShoppingOrderList()
    /**
     * Starts from the constructor's station (an empty list when it is null), so the first update
     * with an unchanged product list skips rebuilding the item models.
     */
    private var shoppingProducts = station?.embedded?.shoppingProducts ?: listOf()
    /**
     * Card binding used to pay for shop orders, resolved in updateOptionWithMoney; blank means no
     * card is known, which makes createOrder open the card-add flow.
     */
    private var shoppingBindingId = ""
    /**
     * Holds the product id while a put is in flight and the server order id once it succeeds;
     * updateShoppingProducts compares it with product ids for item status, and pingShoppingOrder
     * uses it as the order to fetch.
     */
    internal var shoppingOrderId = ""
    /**
     * Owns every order and reload subscription; stop() disposes them through clear and puts a
     * fresh container in place.
     */
    internal var shoppingBag = CompositeDisposable()

    /**
     * Keeps the current card option but recomputes its prices for the new fuel, then rebuilds the
     * header.
     */
    override fun update(fuelType: String) {
        updateFuelType(fuelType)
        updateOptionWithBalance()
        updateOptionWithMoney(optionsMoneySelected)
        updateOptionsHeader()
    }

    /**
     * Touches only the card side; the balance texts and the header stay as they were.
     */
    override fun update(option: PaymentOption) {
        updateOptionWithMoney(option)
    }

    override fun update(gasStation: GasStation) {
        // Resolve services
        val preferences = Model.shared.preferences

        // Update station
        isCoffeePromoActive = gasStation.embedded.promo?.id.equals("coffee", ignoreCase = true)
        // Assigned before anything else reads it, because the shopping comparison below and every
        // helper look prices, names and products up through this property.
        station = gasStation
        stationIconUrl = gasStation.imageUrl
        stationName = gasStation.getFormattedName()
        stationAddress = gasStation.address
        stationIsAutomatic = gasStation.type.equals("automatic", ignoreCase = true)

        // Update options
        val optionsMoney = gasStation.embedded.paymentOptions
            .filter { (it.isCardBinding || it.isNewCard) }
            .sortedBy { it.isNewCard }
        // Keeps card bindings and the new-card entry, bound cards first because false sorts before
        // true: [new, cardA] becomes [cardA, new], so firstOrNull later prefers a bound card.
        optionsMoneyCount = optionsMoney.size
        fuelTypesCount = gasStation.fuelTypes.size

        // Sync shopping products
        val updateProducts = shoppingProducts != (station?.embedded?.shoppingProducts ?: listOf<ShoppingProduct>())
        // Item models are rebuilt only when the new station's product list differs from the held
        // one, so an unchanged list keeps order status and purchase counts.
        if (updateProducts) {
            shoppingProducts = station?.embedded?.shoppingProducts ?: listOf()
            updateShoppingProducts()
        }

        // Update flags
        optionsWithBalance = false
        // A null activated counts as disabled; the station also needs at least one fuel type and
        // at least one card option.
        stationIsEnabled = gasStation.activated == true &&
                gasStation.fuelTypes.isNotEmpty() &&
                optionsMoney.isNotEmpty()

        // On later updates the earlier fuel and card choice is kept. The first card option is
        // selected again only when no binding id could be resolved.
        if (isLoaded) {
            if (shoppingBindingId.isBlank()) {
                updateOptionWithMoney(optionsMoney.firstOrNull() ?: PaymentOption())
            }
            // fuelTypeSelected is not checked against the new station's fuelTypes; a fuel missing
            // from the price maps yields 0.0 prices in updateOptionWithMoney.
            update(fuelTypeSelected)
        }
        else {
            // Get preferred fuel type
            val preferredFuelTypes = preferences.mapFuelTypes.value.list
            // Takes the first fuel from the user's preference list that this station sells:
            // preferences [A95, DT] with station fuels [A92, DT] give DT.
            var fuelTypePreferred = preferredFuelTypes.firstOrNull { gasStation.fuelTypes.contains(it) }
            val sortedExt = preferences.sortedFuelTypesExt
            // The extended sort order is consulted only when the preference list found no match.
            if (fuelTypePreferred == null && sortedExt.isNotEmpty()) {
                fuelTypePreferred = sortedExt.firstOrNull { gasStation.fuelTypes.contains(it) }
            }
            if (fuelTypePreferred == null) {
                // Falls back to the station's first fuel type, which is null when the station
                // lists none.
                fuelTypePreferred = gasStation.fuelTypes.firstOrNull()
            }

            // Update
            val optionPreferred = optionsMoney.firstOrNull() ?: PaymentOption()
            // A station with no fuel types leaves an empty selection, which then matches no
            // storage item and no price.
            updateFuelType(fuelTypePreferred ?: "")
            updateOptionWithBalance()
            updateOptionWithMoney(optionPreferred)
            updateOptionsHeader()
            // Set only after the full chain has run, so later calls take the branch that keeps the
            // earlier choices.
            isLoaded = true
        }
    }

    /**
     * Disposes pending order, polling and reload work first, so no late callback writes the
     * cleared ids. It then resets the order state and refreshes the items, which re-enables them
     * all.
     */
    override fun stop() {
        shoppingBag.clear()
        shoppingBag = CompositeDisposable()
        shoppingSelected = false
        coffeeOrderId = ""
        coffeeIdProcessing = ""
        coffeeOrdersCompleted = ShoppingOrderList()
        shoppingOrderId = ""
        updateShoppingProducts()
    }

    /**
     * Opens the how-to URL in a web view titled with the localized help title.
     */
    override fun showHelp() {
        Model.shared.router.screenPush(
            WebViewScreen(
                constStationHowToUrl,
                Model.shared.localizationService.localizeTextKey("gasStationInfo_refuelHelpTitle")
            )
        )
    }

    private fun updateFuelType(fuelType: String) {
        val local = Model.shared.localizationService
        val fuelTypeNames = station?.embedded?.fuelTypeNames ?: mapOf()
        // The fallback name is the localized key of the newly selected fuel type.
        val fuelTypeNameLocalized = local.localizeFuelKey(fuelType)
        fuelTypeSelected = fuelType
        fuelTypeName = fuelTypeNames[fuelType] ?: fuelTypeNameLocalized
    }

    /**
     * Fills the liter texts for the selected fuel from the cached user and station storages, then
     * builds the annotated "my liters" line.
     */
    private fun updateOptionWithBalance() {
        // Resolve services
        val preferences = Model.shared.preferences
        val localizationService = Model.shared.localizationService
        val liters = localizationService.localizeTextKey("litersSymbol")

        // Get current fuel items and digital liters
        val userStorageItems = preferences.userFuelStorage.value.embedded?.fuelStorageItems ?: listOf()
        val stationStorageItems = preferences.stationStorage?.embedded?.fuelStorageItems ?: listOf()
        // The user's own location comes first, then the default location; both storage lookups
        // below match on it and not on the station's location.
        val locationId = preferences.userSettings.value.preferences?.locationId ?: preferences.defaultLocationId
        // A station without a location becomes an empty string, which cannot equal a resolved
        // location, so its liter texts are blanked.
        val locationIdStation = station?.locationId ?: ""
        val userStorageItem = userStorageItems.firstOrNull { it.fuelType == fuelTypeSelected && it.locationId == locationId }
        val stationStorageItem = stationStorageItems.firstOrNull { it.fuelType == fuelTypeSelected && it.locationId == locationId }

        // Update liters
        if (locationId == locationIdStation) {
            val litersTotal = stationStorageItem?.totalLiters ?: 0.0
            // Station storage wins, then user storage, then zero. With no station item and a user
            // balance of 12.5, the amount text is filled while litersBalanceAvailable stays false.
            val litersBalance = stationStorageItem?.balanceLiters ?: userStorageItem?.balanceLiters ?: 0.0
            val litersDigital = stationStorageItem?.appLiters ?: userStorageItem?.appLiters ?: 0.0
            val litersPartners = stationStorageItem?.partnersLiters ?: userStorageItem?.partnersLiters ?: 0.0

            litersBalanceAvailable = (stationStorageItem?.balanceLiters ?: 0.0) > 0
            litersBalanceAmount = if (litersBalance > 0) DecimalFormatter.format(litersBalance) + " $liters" else ""
            litersDigitalAvailable = (stationStorageItem?.appLiters ?: 0.0) > 0
            litersDigitalAmount = if (litersDigital > 0) DecimalFormatter.format(litersDigital) + " $liters" else ""
            litersPartnersAvailable = (stationStorageItem?.partnersLiters ?: 0.0) > 0
            litersPartnersAmount = if (litersPartners > 0) DecimalFormatter.format(litersPartners) + " $liters" else ""
            // The total comes only from station storage; a total of zero produces an empty text
            // rather than a zero amount.
            unselectedLitersModel.litersAmountText = if (litersTotal > 0) DecimalFormatter.format(litersTotal) + " $liters" else ""
            selectedLitersModel.litersAmountText = if (litersTotal > 0) DecimalFormatter.format(litersTotal) + " $liters" else ""
            // Unlike the texts above, this is formatted even when the total is 0.0.
            optionsLitersAmount = DecimalFormatter.format(litersTotal)
        }
        else {
            litersBalanceAmount = ""
            litersDigitalAmount = ""
            litersPartnersAmount = ""
            unselectedLitersModel.litersAmountText = ""
            selectedLitersModel.litersAmountText = ""
            optionsLitersAmount = ""
        }

        // Build texts
        val textMyLiters = localizationService.localizeTextKey("gasStationInfo_myLitersRight")
        // A dimmed label span followed by a bold amount span; when the amount is blank, the bold
        // span holds a leading space and the liters symbol.
        optionsLitersAmountAnnotated = buildAnnotatedString {
            withStyle(SpanStyle(
                color = Color.Black.copy(alpha = 0.5f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )) {
                append(textMyLiters)
            }
            withStyle(SpanStyle(
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )) {
                append("$optionsLitersAmount " + localizationService.localizeTextKey("litersSymbol"))
            }
        }

        // Update options
        optionsLitersAvailable = false
    }

    /**
     * Selects the card option and derives its prices. The binding id comes from the option, else
     * the user's first saved card binding, else blank; it is stored before the prices for
     * createOrder to use.
     */
    private fun updateOptionWithMoney(paymentOption: PaymentOption) {
        // Resolve services
        val localizationService = Model.shared.localizationService

        // Get current fuel items and digital liters
        shoppingBindingId = paymentOption.cardBindingId
            ?: Model.shared.preferences.userCardBindings.value.cardBindings?.firstOrNull()?.id
            ?: ""
        val stationPricesReferenced = station?.embedded?.referencePrices ?: mapOf()
        val stationPricesCorporate = station?.embedded?.discountCorporatePrices ?: mapOf()
        val stationPricesRegular = station?.embedded?.prices ?: mapOf()

        // Update prices
        optionsMoneySelected = paymentOption
        // A fuel absent from a price map gives 0.0, and that comparison decides whether a discount
        // is shown.
        val priceReferenced = stationPricesReferenced[fuelTypeSelected] ?: 0.0
        // Corporate cards are priced from the corporate discount map, all other cards from the
        // regular map.
        val priceActual = if (optionsMoneySelected.isCorporateCard)
            (stationPricesCorporate[fuelTypeSelected] ?: 0.0)
        else
            (stationPricesRegular[fuelTypeSelected] ?: 0.0)

        // Build options
        val rub = localizationService.localizeTextKey("rublesSymbol")
        val liters = localizationService.localizeTextKey("litersSymbol")

        // Filled only when the actual price is below the reference: reference 55.0 and actual 52.5
        // give "-" plus the formatted 2.5 and the per-liter unit. A missing reference of 0.0 never
        // shows a benefit.
        optionsBenefit = if (priceActual < priceReferenced) {
            "-" + DecimalFormatter.format(priceReferenced - priceActual) + " ₽/л"
        }
        else {
            ""
        }
        // With a discount, the reference price is struck through in grey at 13sp, followed by two
        // spaces and the actual price in the highlight colour. Without one, only the actual price
        // appears in black.
        optionsMoneyPrice = buildAnnotatedString {
            if (priceActual < priceReferenced) {
                withStyle(SpanStyle(
                    color = ConstantsColors.CLOUDY_80,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.LineThrough
                )) {
                    append(DecimalFormatter.format(priceReferenced))
                }
            }
            withStyle(SpanStyle(
                color = if (priceActual < priceReferenced) ConstantsColors.DIGITAL_BEST else Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )) {
                if (priceActual < priceReferenced) {
                    append("  ")
                }
                append(DecimalFormatter.format(priceActual))
                append(" $rub/$liters")
            }
        }
        val descriptionRaw = optionsMoneySelected.descriptionForGasStationOption
        // Corporate cards get the localized corporate-card suffix after a space.
        optionsMoneyText = if (optionsMoneySelected.isCorporateCard) {
            "$descriptionRaw " + localizationService.localizeTextKey("corporate_card")
        }
        else {
            descriptionRaw
        }
        // Derived from the current items in this method, so it refreshes whenever the money option
        // is applied; updateShoppingProducts itself does not set it.
        shoppingAvailable = shoppingItems.isNotEmpty()
    }

    private fun updateOptionsHeader() {
        val ms = Model.shared.localizationService
        val textMulti = ms.localizeTextKey("gasStationInfo_multiOption")
        val textSingle = ms.localizeTextKey("gasStationInfo_signleOption")
        // The single-option text is chosen when no card options exist or liters are unavailable.
        // Both update chains reset liters to false just before this runs, so in those chains the
        // header is the single-option text.
        optionsHeader = if (optionsMoneyCount <= 0 || !optionsLitersAvailable)
            textSingle
        else
            textMulti
    }

    override fun createOrder(product: ShoppingProduct) {
        // Without a loaded station the call does nothing.
        val station = station ?: return

        // No card to pay with yet: add one, reload the station and retry
        if (shoppingBindingId.isBlank()) {
            // The callback given to CardAddScreen marks the product as processing and reloads the
            // station. A successful reload re-resolves shoppingBindingId through update() before
            // retrying; a failed one clears the marks.
            Model.shared.router.screenPush(CardAddScreen {
                shoppingOrderId = product.productId
                coffeeIdProcessing = product.productId
                updateShoppingProducts()
                shoppingBag.add(
                    Model.shared.stationsService.loadStation(stationId).subscribe({ loadedStation ->
                        update(loadedStation)
                        // The retry runs the same check again, so a binding that is still blank
                        // opens the card-add screen once more.
                        createOrder(product)
                    }, {
                        shoppingOrderId = ""
                        coffeeIdProcessing = ""
                        updateShoppingProducts()
                    })
                )
            })
            return
        }

        // The vendor id is preferred over the station id, and the order carries one item built
        // from the product's id and price without a fueling id.
        val put = ShoppingOrderPut(
            gasStationId = station.vendorId ?: station.id,
            cardBindingId = shoppingBindingId,
            fuelingId = null,
            items = listOf(ShoppingOrderPutItem(product.productId, product.price, 1))
        )
        // The product is marked as processing and all items are disabled before the request, so no
        // second order can start while it is pending.
        shoppingOrderId = product.productId
        coffeeIdProcessing = product.productId
        coffeeOrderId = put.orderId
        updateShoppingProducts()
        // Success stores the server order id and starts polling. An error clears every mark, shows
        // the failure screen and hides any message.
        shoppingBag.add(Model.shared.orderService.putShoppingOrder(put).subscribe({ order ->
            shoppingOrderId = order.orderId
            coffeeOrderId = order.orderId
            pingShoppingOrder()
        }, {
            shoppingOrderId = ""
            coffeeOrderId = ""
            coffeeIdProcessing = ""
            updateShoppingProducts()
            val model = CoffeeFailedModel.create()
            val screen = CoffeeFailedScreen(model)
            Model.shared.router.screenPush(screen)
            Model.shared.router.messageControl.hideMessage()
        }))
    }

    // Polls the order every two seconds until it is ready, failed or cancelled
    private fun pingShoppingOrder() {
        // `delay` holds each response for two seconds before it is handled. This spaces out the
        // recursive requests and also postpones the final status screens by that much. The
        // response is then handled on the main thread.
        shoppingBag.add(Model.shared.orderService.getShoppingOrder(shoppingOrderId)
            .delay(2L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ order ->
                when (order.status) {
                    // A ready order ends polling without clearing the order ids. The success
                    // screen uses the slider image of the product matching the order's first item,
                    // or null when nothing matches.
                    ShoppingOrderStatus.READY.string -> {
                        val image = shoppingProducts
                            .firstOrNull { it.productId == order.items.firstOrNull()?.productId }
                            ?.extra?.refuelingSliderImage
                        val model = CoffeeSuccessModel.create(order, image)
                        // The success screen gets a handler built from the order and this model.
                        val successScreen = CoffeeSuccessScreen(model, StationMiniModelImplPingShoppingOrderSuccess(order, this))
                        Model.shared.router.messageControl.hideMessage()
                        Model.shared.router.screenPush(successScreen)
                    }
                    // Failure and cancellation end polling, release the items and show the failure
                    // screen.
                    ShoppingOrderStatus.FAILED.string, ShoppingOrderStatus.CANCELLED.string -> {
                        shoppingOrderId = ""
                        coffeeOrderId = ""
                        coffeeIdProcessing = ""
                        updateShoppingProducts()
                        val model = CoffeeFailedModel.create()
                        val screen = CoffeeFailedScreen(model)
                        Model.shared.router.messageControl.hideMessage()
                        Model.shared.router.screenPush(screen)
                    }
                    else -> {
                        // Any other status polls again. Each request is sent only after the
                        // previous response plus its delay, so one chain has at most one request
                        // open.
                        shoppingOrderId = order.orderId
                        coffeeOrderId = order.orderId
                        pingShoppingOrder()
                    }
                }
            }, { error ->
                shoppingOrderId = ""
                // A transport error clears the marks and passes the error to the shared error
                // action when one is set; no failure screen is pushed.
                coffeeOrderId = ""
                coffeeIdProcessing = ""
                updateShoppingProducts()
                Model.shared.errorAction?.invoke(error)
            }))
    }

    /**
     * Syncs item models with shoppingProducts, the active order id and the completed orders, then
     * picks the product to feature.
     */
    internal fun updateShoppingProducts() {
        val orders = coffeeOrdersCompleted.orders
        // Item models are created whenever the product list differs from the current items.
        // Otherwise the same instances are updated in place.
        if (shoppingItems.map { it.product } != shoppingProducts) {
            shoppingItems = shoppingProducts.map { product ->
                val model = SessionCoffeeItemModel.create(product)
                // Items are enabled only when no order is active, and only the product whose id
                // equals shoppingOrderId is processing: with "p2" active, p2 is processing and
                // every item is disabled.
                model.isEnabled = shoppingOrderId.isBlank()
                model.status = if (shoppingOrderId == model.product.productId)
                    SessionCoffeeItemStatus.PROCESSING.string
                else
                    SessionCoffeeItemStatus.AVAILABLE.string
                // Applies completed orders to each new model, which sets the purchase count and
                // time used below.
                model.updateWithOrders(orders)
                model
            }
        }
        else {
            // Same rules as the rebuild branch, applied to the existing instances.
            for (model in shoppingItems) {
                model.isEnabled = shoppingOrderId.isBlank()
                model.status = if (shoppingOrderId == model.product.productId)
                    SessionCoffeeItemStatus.PROCESSING.string
                else
                    SessionCoffeeItemStatus.AVAILABLE.string
                model.updateWithOrders(orders)
            }
        }

        // Show the purchased item with the smallest purchase time, otherwise the first one
        val purchased = shoppingItems
            .filter { it.purchasedCount > 0 }
            .minByOrNull { it.purchasedTimeValue }
        // With no purchases, the first product is featured, or null when the list is empty.
        shoppingProduct = purchased ?: shoppingItems.firstOrNull()
    }

}
