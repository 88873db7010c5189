/*
 * Drives one refuelling session screen and the coffee ordering offered during it, exposing Compose
 * state that the UI reads. createMixed starts the fueling, validating the pump first on after-mode
 * stations. pingSession then polls the fueling about once a second and feeds every result through
 * updateSession, which persists it and rebuilds all texts, the animation target and the completed
 * summary. Coffee orders run in parallel through createOrder and pingShoppingOrder and are tracked
 * in preferences so an open session can resume them. Three disposable bags separate status
 * polling, the submitting animation and shopping work. stopSession ends the first two, and stopAll
 * ends everything and blocks further polling.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.yandex.metrica.YandexMetrica
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.helpers.isGas
import io.drarino.common.compose.helpers.roundedByDefault
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.failed.column.FailedColumnScreen
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedModel
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess.CoffeeSuccessModel
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess.CoffeeSuccessScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingMixedPut
import io.drarino.common.network.entities.FuelingPromo
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.FuelingSessionExtra
import io.drarino.common.network.entities.FuelingSessionStatus
import io.drarino.common.network.entities.FuelingStoredNullable
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.GasStationPumpStatus
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.ShoppingOrderList
import io.drarino.common.network.entities.ShoppingOrderPut
import io.drarino.common.network.entities.ShoppingOrderPutItem
import io.drarino.common.network.entities.ShoppingOrderStatus
import io.drarino.common.network.entities.ShoppingProduct
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.isAfterMode
import io.drarino.common.network.entities.isBeforeMode
import io.drarino.common.network.entities.isCardBinding
import io.drarino.common.network.entities.update
import io.drarino.turbo.BuildConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/**
 * Because this is a data class, equals and hashCode are built from the primary-constructor
 * properties, and fuelingId and fuelingSession among them are reassigned while the session runs.
 */
internal data class SessionModelImpl(
    override var fuelingId: String,
    override var gasStation: GasStation,
    override var paymentOption: PaymentOption,
    override var fuelType: String,
    override var fuelingSession: FuelingSession? = null,
    override val onServiceFailed: (() -> Unit)? = null,
    override val onAcquiringFailed: (() -> Unit)? = null
) :SessionModel {
    /**
     * Resource ids stay 0 until the init block resolves them through Model.shared.resources.
     */
    override var boringIconResId = 0
    override var closeIconResId = 0
    override var doneIconResId = 0
    override var gunIconResId = 0
    override var waterIconResId = 0

    /**
     * Every FuelingSessionStatus except UNDEFINED, rebuilt as a new list on each read.
     */
    override val debugStatusList: List<FuelingSessionStatus>
        get() = FuelingSessionStatus.values().toList().filter { it != FuelingSessionStatus.UNDEFINED }

    /**
     * Does nothing until a fuelingSession with a fuelingId exists. Card-binding payments go to the
     * in-place endpoint. The subscription sits in shoppingBag, so stopSession leaves it running
     * and only stopAll disposes it.
     */
    override fun onSwitchStatus(status: FuelingSessionStatus) {
        fuelingSession?.fuelingId?.also {
            if (paymentOption.isCardBinding) {
                shoppingBag.add(Model.shared.fuelingService.switchFuelingInplaceStatus(it, status, gasStation.brand).subscribe())
            } else {
                shoppingBag.add(Model.shared.fuelingService.switchFuelingStatus(it, status, gasStation.brand).subscribe())
            }
        }
    }

    /**
     * Set only by stopAll and never reset. pingSession, pingShoppingOrder and
     * updateShoppingProducts return early once it is true.
     */
    private var isStopped = false

    private fun stopSession() {
        // Clearing disposeBag cancels any pending poll, delay or timer, and clearing submittingBag
        // stops the dot animation started in createMixed.
        disposeBag.clear()
        disposeBag = CompositeDisposable()

        submittingBag.clear()
        submittingBag = CompositeDisposable()

        Model.shared.userService.updateStorage()
        // Writes an empty FuelingStoredNullable, which is the value the init block compares
        // against to decide that no session is stored and the coffee state can be wiped.
        Model.shared.preferences.refuelSession.value = FuelingStoredNullable()
    }

    override fun stopAll() {
        // Set before anything is disposed, so a callback already running sees the flag and does
        // not schedule another poll.
        isStopped = true
        stopSession()
        shoppingBag.clear()
        shoppingBag = CompositeDisposable()
        // Also forgets any coffee order in progress or completed, unlike stopSession, which keeps
        // the coffee preferences.
        Model.shared.preferences.coffeeOrderId.value = ""
        Model.shared.preferences.coffeeIdProcessing.value = ""
        Model.shared.preferences.coffeeOrdersCompleted.value = ShoppingOrderList()
    }

    /**
     * createMixed moves submittingDotIndex through 0 to submittingDotCount - 1 every 250 ms. With
     * the count at 3 the index runs 0, 1, 2, 0.
     */
    override var submittingDotCount by mutableStateOf(3)
    override var submittingDotIndex by mutableStateOf(0)
    override var submittingText by mutableStateOf("")
    /**
     * Seconds per liter, taken from the default liters-per-minute preference. A preference of 30
     * gives 60.0 / 30 = 2.0, and updateSession multiplies this by the amount to get the animation
     * length.
     */
    override val fuelingSpeed = 60.0/Model.shared.preferences.defaultFuelingLitersPerMinute

    override var statusValue by mutableStateOf("")
    override var serviceFailed by mutableStateOf(false)
    override var showWaiting by mutableStateOf(false)
    override var waterTarget by mutableStateOf(0f)
    override var animationDurationMS by mutableStateOf(1000)
    override var submitTitleText by mutableStateOf("")
    override var submitCancelText by mutableStateOf("")
    override var positiveTitleText by mutableStateOf("")
    override var positiveWaitingText by mutableStateOf("")
    override var positiveSubtitleText by mutableStateOf("")
    override var fuelValueText by mutableStateOf("")
    override var fuelText by mutableStateOf("")
    override var amountValueText by mutableStateOf("")
    override var amountText by mutableStateOf("")
    override var pumpValueText by mutableStateOf("")
    override var pumpText by mutableStateOf("")
    override var closeText by mutableStateOf("")
    /**
     * Placeholder of 50 liters until updateSession supplies actualAmount or amount.
     */
    override var amount by mutableStateOf(50.0)
    override var isCancelling by mutableStateOf(false)
    /**
     * These three texts are plain fields, localised once when the object is built, not Compose
     * state.
     */
    override var fillingTitleText = Model.shared.localizationService.localizeTextKey("refueling_session_filling_warningTitle")
    override var fillingSubtitleText = Model.shared.localizationService.localizeTextKey("refueling_session_filling_warningSubtitle")
    override var startedMessageText = Model.shared.localizationService.localizeTextKey("refueling_session_started_warningTitle")
    override var completedAmountText by mutableStateOf("")

    override var coffeeBannerTitle by mutableStateOf("")
    override var isCoffeePromoActive by mutableStateOf(false)
    override var shoppingTitle = Model.shared.localizationService.localizeTextKey("refueling_coffee_sessionTitle")
    override var shoppingSubtitle = Model.shared.localizationService.localizeTextKey("refueling_coffee_sessionSubtitle")
    override var shoppingAvailable by mutableStateOf(false)
    override var shoppingItems by mutableStateOf(listOf<SessionCoffeeItemModel>())

    override var showDebug by mutableStateOf(false)

    /**
     * updateSession fills this only when the session carries extra.fuelingStructure.
     */
    override val completedModel = SessionCompletedModel.create()

    /**
     * Holds only the dot animation. updateSession clears it once the status reaches FILLING,
     * STARTED or a terminal value.
     */
    private var submittingBag = CompositeDisposable()
    /**
     * Products from the station's embedded data, or an empty list when there are none.
     */
    private val shoppingProducts = gasStation.embedded.shoppingProducts.orEmpty()
    /**
     * The payment option's card binding when it has one, otherwise the first stored card binding,
     * otherwise empty. A blank value turns shopping off in init.
     */
    private val shoppingBindingId = paymentOption.cardBindingId ?: Model.shared.preferences.userCardBindings.value.cardBindings?.firstOrNull()?.id.orEmpty()
    /**
     * Holds the product id while an order is being created and the server's order id once it
     * exists. It is blank when no order is active, and a blank value re-enables every coffee item.
     */
    private var shoppingOrderId = ""
    private var shoppingBag = CompositeDisposable()
    private var disposeBag = CompositeDisposable()
    /**
     * Becomes true after the first FILLING or STARTED status has been shown as FILLING.
     * pingSession uses it to apply its 10-second pause only once.
     */
    var isFillingPresented = false

    /**
     * Runs after all the property initialisers above, so shoppingProducts, shoppingBindingId and
     * the bags already exist here.
     */
    init {
        Model.shared.localizationService.also {
            submitTitleText = it.localizeTextKey("fueling_confirmation_submitting")
            submitCancelText = it.localizeTextKey("refueling_submitting_cancelButton")
            closeText = it.localizeTextKey("refueling_successFilling_close")
            waterIconResId = Model.shared.resources.getDrawableResId("ic_water")
            gunIconResId = Model.shared.resources.getDrawableResId("ic_fuelgun_positive")
            boringIconResId = Model.shared.resources.getDrawableResId("ic_fueling")
            doneIconResId = Model.shared.resources.getDrawableResId("ic_refueling_completed")
            closeIconResId = Model.shared.resources.getDrawableResId("ic_refueling_close")
            pumpText = it.localizeTextKey("refueling_session_pump")
            fuelText = it.localizeTextKey("refueling_session_fuel")
            amountText = it.localizeTextKey("refueling_session_amount")
        }
        // Reset coffee order state when there is no stored session
        if (Model.shared.preferences.refuelSession.value == FuelingStoredNullable()) {
            // An empty stored session means no fueling is being resumed, so coffee preferences
            // left over from an earlier session are dropped.
            Model.shared.preferences.coffeeOrderId.value = ""
            Model.shared.preferences.coffeeIdProcessing.value = ""
            Model.shared.preferences.coffeeOrdersCompleted.value = ShoppingOrderList()
        }
        // Fill-in items
        updateShoppingProducts()
        // Items are built while shoppingOrderId is still empty, so each one starts enabled and
        // AVAILABLE. Shopping is offered only when there is a card binding to pay with and at
        // least one product.
        shoppingAvailable = shoppingBindingId.isNotBlank() && shoppingItems.isNotEmpty()
        // Restoring the stored order id lets a coffee order placed before the screen was recreated
        // carry on polling.
        shoppingOrderId = Model.shared.preferences.coffeeOrderId.value
        // Check active order
        if (shoppingOrderId.isNotBlank()) {
            pingShoppingOrder()
        }
    }

    // region logic
    fun pingSession() {
        // Drop any previous polling before scheduling a new one
        disposeBag.clear()
        // Only one poll chain may exist, so each call disposes whatever the previous call
        // scheduled before it adds its own work.
        disposeBag = CompositeDisposable()
        // Skip on cancellation
        if (isStopped) {
            return
        }
        // The promo comes from the stored session that createMixedPrivate persisted together with
        // the fuelingPromo it was given.
        val fuelingPromo = Model.shared.preferences.refuelSession.value.fuelingPromo
        val possibleBenefit = fuelingPromo?.extra?.possibleBenefit ?: 0.0
        // A possibleBenefit of 15.0, for example, is formatted by DecimalFormatter and inserted
        // into the localised banner format. A missing or zero benefit leaves the banner empty.
        coffeeBannerTitle = if (possibleBenefit > 0) {
            val formatString = Model.shared.localizationService.localizeTextKey("coffee_sessionBanner_title")
            String.format(formatString, DecimalFormatter.format(possibleBenefit))
        } else {
            ""
        }
        // The promo counts only when a benefit exists, its id is "coffee" in any letter case and
        // the promo itself is not marked active.
        isCoffeePromoActive = possibleBenefit > 0 && fuelingPromo != null && fuelingPromo.id.equals("coffee", true) && !fuelingPromo.active
        // Finalize session
        val status = fuelingSession?.status
        // The check reads the last session already applied, so a terminal status returned by a
        // fetch is first shown through updateSession and only the following call stops polling.
        if (status == FuelingSessionStatus.COMPLETED.string || status == FuelingSessionStatus.FAILED.string || status == FuelingSessionStatus.CANCELLED.string) {
            stopSession()
            return
        }
        // Execute only if there is internet connection and app is in foreground
        if (!Model.shared.isForeground || !Model.shared.network.isNetworkAvailable.value) {
            // Retries every second while the app is in the background or offline, without calling
            // the server.
            disposeBag.add(
                Observable.timer(1, TimeUnit.SECONDS).subscribe { pingSession() }
            )
            return
        }
        // Load fueling details
        if (paymentOption.isCardBinding) {
            // Card-binding payments poll the in-place fueling endpoint. The 1-second delay spaces
            // out the polls, because each success immediately calls pingSession again.
            disposeBag.add(
                Model.shared.fuelingService.getFuelingInplace(fuelingId).delay(1, TimeUnit.SECONDS).subscribe({
                    // On stations not in before mode, with non-gas fuel, the first FILLING or
                    // STARTED response is shown as FILLING and followed by a 10-second pause. For
                    // example, STARTED first appears as FILLING, and the next STARTED response
                    // after the pause is applied as STARTED.
                    if (!gasStation.isBeforeMode() && !this.fuelType.isGas()) {
                        if ((it.status == FuelingSessionStatus.FILLING.string || it.status == FuelingSessionStatus.STARTED.string) && this.isFillingPresented.not()) {
                            it.status = FuelingSessionStatus.FILLING.string
                            updateSession(it)
                            // Show filling once, then poll again after a pause
                            isFillingPresented = true
                            disposeBag.add(Observable.timer(10, TimeUnit.SECONDS).subscribe{pingSession()})
                        } else {
                            updateSession(it)
                            pingSession()
                        }
                    } else {
                        // Before-mode stations and gas fuel never show FILLING: such a response is
                        // skipped, and the previous status stays on screen while polling
                        // continues.
                        if (it.status != FuelingSessionStatus.FILLING.string) {
                            updateSession(it)
                        }
                        pingSession()
                    }
                }, { error ->
                    if (error is TurboException) {
                        // A bank error ends the session as FAILED with the server's error code,
                        // and no new poll is scheduled.
                        if (error.isBankError) {
                            // When no session has arrived yet, a blank FuelingSession carries the
                            // FAILED status.
                            val session = fuelingSession ?: FuelingSession()
                            session.status = FuelingSessionStatus.FAILED.string
                            session.extra = FuelingSessionExtra(
                                errorCode = error.error.error
                            )
                            updateSession(session)
                            return@subscribe
                        }
                    }
                    if (error is HttpException) {
                        // A 404 also marks the session FAILED and stops polling. Any other error
                        // just retries.
                        if (error.code() == 404) {
                            val session = fuelingSession ?: FuelingSession()
                            session.status = FuelingSessionStatus.FAILED.string
                            updateSession(session)
                            return@subscribe
                        }
                    }
                    pingSession()
                })
            )
        } else {
            // Same handling as the card-binding branch, but against the regular fueling endpoint.
            disposeBag.add(
                Model.shared.fuelingService.getFueling(fuelingId).delay(1, TimeUnit.SECONDS).subscribe({
                    if (!gasStation.isBeforeMode() && !this.fuelType.isGas()) {
                        if ((it.status == FuelingSessionStatus.FILLING.string || it.status == FuelingSessionStatus.STARTED.string) && this.isFillingPresented.not()) {
                            it.status = FuelingSessionStatus.FILLING.string
                            updateSession(it)
                            // Show filling once, then poll again after a pause
                            isFillingPresented = true
                            disposeBag.add(Observable.timer(10, TimeUnit.SECONDS).subscribe{pingSession()})
                        } else {
                            updateSession(it)
                            pingSession()
                        }
                    } else {
                        if (it.status != FuelingSessionStatus.FILLING.string) {
                            updateSession(it)
                        }
                        pingSession()
                    }
                }, { error ->
                    if (error is TurboException) {
                        if (error.isBankError) {
                            val session = fuelingSession ?: FuelingSession()
                            session.status = FuelingSessionStatus.FAILED.string
                            session.extra = FuelingSessionExtra(
                                errorCode = error.error.error
                            )
                            updateSession(session)
                            return@subscribe
                        }
                    }
                    if (error is HttpException) {
                        if (error.code() == 404) {
                            val session = fuelingSession ?: FuelingSession()
                            session.status = FuelingSessionStatus.FAILED.string
                            updateSession(session)
                            return@subscribe
                        }
                    }
                    pingSession()
                })
            )
        }
    }
    // endregion

    // region createMixed
    fun createMixed(params: FuelingMixedPut, fuelingPromo: FuelingPromo?) {
        // Stations in after mode first check the pump, and the waiting text says so.
        val shouldValidate = gasStation.isAfterMode()
        val creatingKey = if (shouldValidate) "refuelingProcess_columnCheck" else "refuelingProcess_creating"
        submittingText = Model.shared.localizationService.localizeTextKey(creatingKey)
        // The dot ticker keeps running until updateSession or stopSession clears submittingBag.
        submittingBag.add(
            Observable.interval(250, TimeUnit.MILLISECONDS).subscribe { _ ->
                val index = submittingDotIndex + 1
                submittingDotIndex = if (index >= submittingDotCount) 0 else index
            }
        )
        if (shouldValidate) {
            validateMixedPrivate(params, fuelingPromo)
        } else {
            createMixedPrivate(params, fuelingPromo)
        }
    }

    private fun validateMixedPrivate(params: FuelingMixedPut, fuelingPromo: FuelingPromo?) {
        // Check gas station pump status before creating the fueling
        disposeBag.add(Model.shared.fuelingService.validatePump(params.gasStationId, params.gasPumpId).subscribe({
            // Only an IDLE pump, compared without regard to case, lets the fueling be created.
            if (it.status.equals(GasStationPumpStatus.IDLE.string, ignoreCase = true)) {
                createMixedPrivate(params, fuelingPromo)
            } else {
                // The validation callback has no observeOn, so navigation is posted to the main
                // looper.
                Handler(Looper.getMainLooper()).post {
                    // The first callback gives up: it flags the failure, pops the screen and
                    // notifies onServiceFailed. The second callback repeats the pump check.
                    Model.shared.router.screenPush(
                        FailedColumnScreen({
                            serviceFailed = true
                            Model.shared.router.screenPop()
                            onServiceFailed?.invoke()
                        }, {
                            validateMixedPrivate(params, fuelingPromo)
                        })
                    )
                }
            }
        }, {
            // Non-Turbo errors fall back to the type "unknown" and the exception message.
            val error = it as? TurboException
            val type = error?.error?.error ?: "unknown"
            val text = error?.apiErrorDescription ?: it.message
            // The current screen is popped before the failure screen is pushed, so the failure
            // replaces the current screen.
            Handler(Looper.getMainLooper()).post {
                serviceFailed = true
                Model.shared.router.screenPop()
                Model.shared.router.screenPush(
                    FailedServiceScreen(type, text, {
                        onServiceFailed?.invoke()
                    })
                )
            }
        }))
    }

    private fun createMixedPrivate(params: FuelingMixedPut, fuelingPromo: FuelingPromo?) {
        disposeBag.add(Model.shared.fuelingService.createFuelingMixed(params).subscribe({
            // The new id replaces the constructor value, so pingSession polls the created fueling.
            fuelingId = it.fuelingId
            // The promo is persisted here because pingSession reads it back from the stored
            // session.
            Model.shared.preferences.refuelSession.also { prefs ->
                prefs.value = prefs.value.update(gasStation, it, paymentOption, fuelType, fuelingPromo)
            }
            updateSession(it)
            // Continue session observing
            pingSession()
        }, { error ->
            val session = fuelingSession ?: FuelingSession(fuelingId = fuelingId)
            // When the request fails, the fallback session keeps the current fuelingId so that the
            // session can still be polled.
            if (error is TurboException) {
                val type = error.error.error
                val text = error.apiErrorDescription
                // A bank error shows the fueling as FAILED within this screen. Other API errors
                // leave through the service failure screen, and no polling starts.
                if (error.isBankError) {
                    session.status = FuelingSessionStatus.FAILED.string
                    session.extra = FuelingSessionExtra(
                        errorCode = type
                    )
                    updateSession(session)
                } else {
                    Handler(Looper.getMainLooper()).post {
                        serviceFailed = true
                        Model.shared.router.screenPop()
                        Model.shared.router.screenPush(
                            FailedServiceScreen(type, text, {
                                onServiceFailed?.invoke()
                            })
                        )
                    }
                }
            } else {
                // Any error that is not a TurboException still stores the session and starts
                // polling, so the fueling state is then decided by the server.
                Model.shared.preferences.refuelSession.also { prefs ->
                    prefs.value = prefs.value.update(gasStation, session, paymentOption, fuelType, fuelingPromo)
                }
                updateSession(session)
                pingSession()
            }
        }))
    }
    // endregion

    // region shoppingOrder
    override fun createOrder(product: ShoppingProduct) {
        // Analytics
        YandexMetrica.reportEvent("purchaseCoffeeSelect", mapOf("productName" to product.productName))
        // Check session
        val session = fuelingSession ?: return
        // Create request
        val params = ShoppingOrderPut(
            gasStationId = gasStation.vendorId ?: gasStation.id,
            cardBindingId = shoppingBindingId,
            fuelingId = session.fuelingId,
            items = listOf(ShoppingOrderPutItem(
                productId = product.productId,
                price = product.price,
                quantity = 1
            ))
        )
        // Update ui and prefs
        shoppingOrderId = product.productId
        // Pointing shoppingOrderId at the product id lets updateShoppingProducts mark that product
        // PROCESSING and disable the others while the request is in flight.
        Model.shared.preferences.coffeeIdProcessing.value = product.productId
        // The request's own orderId is stored before sending, so a recreated screen can find the
        // order even if the response never arrives.
        Model.shared.preferences.coffeeOrderId.value = params.orderId
        updateShoppingProducts()
        // Success swaps in the server's order id and starts polling. Failure clears all order
        // state and shows the coffee failure screen.
        shoppingBag.add(Model.shared.orderService.putShoppingOrder(params).subscribe({ order ->
            // If order created
            shoppingOrderId = order.orderId
            Model.shared.preferences.coffeeOrderId.value = order.orderId
            pingShoppingOrder()
        }, {
            // If error occurred
            shoppingOrderId = ""
            Model.shared.preferences.coffeeOrderId.value = ""
            Model.shared.preferences.coffeeIdProcessing.value = ""
            updateShoppingProducts()
            val model = CoffeeFailedModel.create()
            val screen = CoffeeFailedScreen(model)
            Model.shared.router.screenPush(screen)
        }))
    }

    /**
     * Unlike pingSession, this ignores the foreground state and only waits for the network. It
     * never clears shoppingBag, so each poll's disposable stays there until stopAll.
     */
    private fun pingShoppingOrder() {
        // Stop polling after the session is stopped
        if (isStopped) {
            return
        }
        // Execute only if there is internet connection
        if (!Model.shared.network.isNetworkAvailable.value) {
            shoppingBag.add(
                Observable.timer(1, TimeUnit.SECONDS).subscribe { pingShoppingOrder() }
            )
            return
        }
        // Load order information
        shoppingBag.add(Model.shared.orderService.getShoppingOrder(shoppingOrderId).delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({ order ->
            // Stop polling after the session is stopped
            if (isStopped) {
                // The response may arrive after stopAll, so the flag is checked again before any
                // screen or preference is touched.
                return@subscribe
            }
            // If order is ready
            if (order.status == ShoppingOrderStatus.READY.string) {
                // Only the first item of the order is used to find the product image, and a
                // missing match leaves the image null.
                val item = order.items.firstOrNull()
                val product = shoppingProducts.firstOrNull { it.productId == item?.productId }
                val image = product?.extra?.refuelingSliderImage
                val model = CoffeeSuccessModel.create(order, image)
                // The callback runs when the success screen reports back. Only a completed order
                // is added to the stored list, and both outcomes clear the active order. Polling
                // does not resume after READY.
                val screen = CoffeeSuccessScreen(model,  { completed ->
                    // Handle model action
                    order.status = ShoppingOrderStatus.COMPLETED.string
                    if (completed) {
                        // Appending keeps earlier completed orders, and updateWithOrders reads
                        // this list for each item.
                        val orders = Model.shared.preferences.coffeeOrdersCompleted.value.orders + order
                        Model.shared.preferences.coffeeOrdersCompleted.value = ShoppingOrderList(orders)
                    }
                    // Reset ui and memory
                    shoppingOrderId = ""
                    Model.shared.preferences.coffeeOrderId.value = ""
                    Model.shared.preferences.coffeeIdProcessing.value = ""
                    updateShoppingProducts()
                })
                Model.shared.router.screenPush(screen)
                // If order is failed
            } else if (order.status == ShoppingOrderStatus.FAILED.string || order.status == ShoppingOrderStatus.CANCELLED.string) {
                // Reset ui and memory
                shoppingOrderId = ""
                // FAILED and CANCELLED are treated alike: the order is cleared and the failure
                // screen is shown.
                Model.shared.preferences.coffeeOrderId.value = ""
                Model.shared.preferences.coffeeIdProcessing.value = ""
                updateShoppingProducts()
                val model = CoffeeFailedModel.create()
                val screen = CoffeeFailedScreen(model)
                Model.shared.router.screenPush(screen)
                // If order is in process
            } else {
                // Check info again
                shoppingOrderId = order.orderId
                // The order id from the response is kept, so later polls use the server's id.
                Model.shared.preferences.coffeeOrderId.value = order.orderId
                pingShoppingOrder()
            }
        }, {
            // If error occurred
            if (isStopped) {
                return@subscribe
            }
            // Reset ui and memory
            shoppingOrderId = ""
            // On a request error, polling ends, the order is cleared and the error is passed to
            // Model.shared.errorAction if one is set.
            Model.shared.preferences.coffeeOrderId.value = ""
            Model.shared.preferences.coffeeIdProcessing.value = ""
            updateShoppingProducts()

            Model.shared.errorAction?.invoke(it)
        }))
    }

    /**
     * Derives each coffee item's enabled flag and status from shoppingOrderId and the completed
     * orders in preferences.
     */
    private fun updateShoppingProducts() {
        // Skip after the session is stopped
        if (isStopped) {
            return
        }
        val completed = Model.shared.preferences.coffeeOrdersCompleted.value.orders
        // The first call builds the items. When there are no products the list stays empty, and
        // this branch runs again on every call.
        if (shoppingItems.isEmpty()) {
            shoppingItems = shoppingProducts.map { product ->
                SessionCoffeeItemModel.create(product).apply {
                    // Every item is enabled only while no order is active, so only one coffee
                    // order can run at a time.
                    isEnabled = shoppingOrderId.isBlank()
                    status = if (shoppingOrderId == this.product.productId) {
                        SessionCoffeeItemStatus.PROCESSING.string
                    } else {
                        SessionCoffeeItemStatus.AVAILABLE.string
                    }
                    updateWithOrders(completed)
                }
            }
        } else {
            // Later calls change the existing items in place, and shoppingItems itself is not
            // reassigned.
            shoppingItems.forEach { item ->
                var updatedAt = 0L
                completed.forEach { order ->
                    if (order.items.any {it.productId == item.product.productId }) {
                        if (updatedAt < (order.updatedAt ?: 0L)) {
                            updatedAt = order.updatedAt ?: 0L
                        }
                    }
                }
                item.apply {
                    isEnabled = shoppingOrderId.isBlank()
                    status = if (shoppingOrderId == this.product.productId) {
                        SessionCoffeeItemStatus.PROCESSING.string
                    } else {
                        SessionCoffeeItemStatus.AVAILABLE.string
                    }
                    updateWithOrders(completed)
                }
            }
        }
    }
    // endregion

    private fun updateSession(session: FuelingSession) {
        // Base values
        val liters = Model.shared.localizationService.localizeTextKey("litersSymbol")
        val rubles = Model.shared.localizationService.localizeTextKey("rublesSymbol")
        // Save session
        Model.shared.preferences.refuelSession.also {
            // Each update is merged into the stored session so that a restarted screen can resume
            // it.
            it.value = it.value.update(updatedSession = session)
        }
        // Return to the session screen once the status changes during cancellation
        if (statusValue != session.status && isCancelling) {
            // statusValue still holds the previous status here, so any status change during a
            // cancellation returns the router to the session screen.
            Model.shared.router.screenPopTo(ScreenTag.SESSION)
        }
        // Update waiting
        val newStatus = session.status.orEmpty()
        // Once the fueling is under way or finished, the submitting dots stop.
        if (newStatus == FuelingSessionStatus.FILLING.string || newStatus == FuelingSessionStatus.STARTED.string
            || newStatus == FuelingSessionStatus.FAILED.string || newStatus == FuelingSessionStatus.CANCELLED.string || newStatus == FuelingSessionStatus.COMPLETED.string) {
            submittingBag.clear()
            submittingBag = CompositeDisposable()
        } else {
            // Otherwise a status-specific waiting text is looked up. A result equal to the key is
            // taken as missing, and the previous text stays.
            val statusKey = "refuelingProcess_$newStatus"
            val statusText = Model.shared.localizationService.localizeTextKey(statusKey)
            if (statusText != statusKey) {
                submittingText = statusText
            }
        }
        fuelingSession = session

        // Update debug panel
        statusValue = session.status.orEmpty()
        if (BuildConfig.DEBUG_ENABLE) {
            // Debug builds show the debug panel only while the session has a status that is not
            // yet final.
            showDebug = statusValue != FuelingSessionStatus.FAILED.string && statusValue != FuelingSessionStatus.CANCELLED.string && statusValue != FuelingSessionStatus.COMPLETED.string && statusValue != ""
        }

        // Analytics fires on every update that carries COMPLETED.
        if (statusValue == FuelingSessionStatus.COMPLETED.string) {
            YandexMetrica.reportEvent("refuelSuccess")
        }

        // The actual amount wins over the requested one. If both are null, the amount falls back
        // to 0.0 and the animation length becomes 0.
        val resultAmount = session.actualAmount ?: session.amount
        amount = resultAmount ?: 0.0
        val amountString = DecimalFormatter.format(amount)
        // For example, 40 liters at a fuelingSpeed of 2.0 gives 40 * 2.0 * 1000 = 80000 ms of
        // animation.
        animationDurationMS = (amount * fuelingSpeed * 1000).toInt()
        // The water fills to 90% during STARTED and to 100% at COMPLETED, and stays empty for
        // every other status.
        waterTarget = when (statusValue) {
            FuelingSessionStatus.COMPLETED.string -> 1.0f
            FuelingSessionStatus.STARTED.string -> 0.9f
            else -> 0.0f
        }

        completedAmountText = "$amountString $liters"

        // Title and subtitle keys are built from the status string, so each status needs its own
        // localisation entries.
        positiveTitleText = Model.shared.localizationService.localizeTextKey("refueling_session_" + this.statusValue + "_titleV2")
        positiveWaitingText = Model.shared.localizationService.localizeTextKey("refueling_session_waiting_title")
        positiveSubtitleText = Model.shared.localizationService.localizeTextKey("refueling_session_" + this.statusValue + "_subtitle")

        // When the station lists no pump with the session's gasPumpId, the raw id is shown.
        val pump = gasStation.embedded.pumps.firstOrNull { it.id == session.gasPumpId }
        val pumpArgs = Model.shared.localizationService.localizeTextKey("refueling_session_pumpArgs")
        pumpValueText = String.format(pumpArgs, pump?.number ?: session.gasPumpId)
        // The server's fuel type name is preferred, with the localised fuel key as the fallback.
        fuelValueText = session.extra?.fuelTypeName ?: Model.shared.localizationService.localizeFuelKey(session.fuelType)

        val amountArgs = Model.shared.localizationService.localizeTextKey("refueling_session_amountArgs")
        amountValueText = String.format(amountArgs, amountString)

        // Without a fuelingStructure, completedModel keeps whatever it held before.
        session.extra?.fuelingStructure?.apply {
            val paid = this.initPaidMoney ?: .0
            // Reserved liters are digital plus balance liters, with a missing balance counted as
            // 0. For example, initial 20 + 5 = 25 against actual 16 + 0 = 16 gives 9 returned
            // liters.
            val reserved = this.initDigitalLiters + (this.initBalanceLiters ?: 0.0)
            val paidCorrected = this.actualPaidMoney ?: .0
            val reservedCorrected = this.actualDigitalLiters + (this.actualBalanceLiters ?: 0.0)
            // Differences are rounded before display. An initial payment of 1000 with an actual
            // payment of 800 gives 200 returned.
            val paidDiff = (paid - paidCorrected).roundedByDefault()
            val reservedDiff = (reserved - reservedCorrected).roundedByDefault()
            val bonus = this.addedCashbackLiters ?: .0

            val reservedString = DecimalFormatter.format(reservedCorrected)
            val paidString = DecimalFormatter.format(paidCorrected)
            val paidReservedString = DecimalFormatter.format(paid)
            val reservedDiffString = DecimalFormatter.format(reservedDiff)
            val paidDiffString = DecimalFormatter.format(paidDiff)
            val bonusString = DecimalFormatter.format(bonus)

            // The summary shows only when real money was charged. Each row text stays empty unless
            // its value is positive, so rows with zero values are hidden.
            completedModel.isVisible = paidCorrected > 0
            completedModel.paidLitersText = if (reservedCorrected > 0.0) "$reservedString$liters" else ""
            completedModel.paidMoneyText = if (paidCorrected > 0.0) "$paidString $rubles" else ""
            completedModel.reservedMoneyText = if (paid > 0.0) "$paidReservedString $rubles" else ""
            // A negative difference, when more was used than reserved, leaves the returned row
            // empty.
            completedModel.returnedLitersText = if (reservedDiff > 0.0) "$reservedDiffString$liters" else ""
            completedModel.returnedMoneyText = if (paidDiff > 0.0) "$paidDiffString $rubles" else ""
            completedModel.accruedLitersText = if (bonus > 0.0) "+ $bonusString$liters" else ""
        }
    }
}
