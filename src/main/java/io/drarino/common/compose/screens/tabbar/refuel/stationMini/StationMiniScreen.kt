/*
 * Shows a compact popup for one station with fuel, payment and refuel actions, an optional coffee
 * promo banner and a message overlay. onCreate subscribes to the user's card bindings and fuel
 * storage. Each combined emission marks the model unloaded and reloads the station, and a failed
 * load retries every five seconds. The content's callbacks hide any message and push sub-screens
 * through the shared router. Closing takes two steps: canBeClosed raises dismissSignal, and the
 * popup's onDismissed later sets isDismissed and navigates back. Heights reported by the popup
 * feed contentHeight, the message offset and onHeightUpdate.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import android.location.Location
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.yandex.metrica.YandexMetrica
import io.drarino.common.compose.common.MessageControl
import io.drarino.common.compose.common.MessageType
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.address.AddressScreen
import io.drarino.common.compose.screens.tabbar.profile.cardAdd.CardAddScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.StationModel
import io.drarino.common.compose.screens.tabbar.refuel.station.StationScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes.StationFuelTypesModel
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes.StationFuelTypesScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions.StationOptionsModel
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions.StationOptionsScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.isBalance
import io.drarino.common.network.entities.isCardBinding
import io.drarino.common.network.entities.isDummy
import io.drarino.common.network.entities.isNewCard
import io.drarino.common.network.entities.location
import io.drarino.turbo.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import java.util.concurrent.TimeUnit

/**
 * onHeightUpdate receives each height the popup reports through updateHeight, and 0.dp when the
 * screen is destroyed.
 */
class StationMiniScreen(private val model: StationMiniModel,
                        private val onHeightUpdate: (dp: Dp) -> Unit): ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.STATION_MINI

    /**
     * Built anew on every read. stationId is always present. The fuel, binding and balance keys
     * are added only while model.isLoaded is true, and bindingId only when the selected option has
     * a cardBindingId. balanceSelected is the literal string "true" or "false".
     */
    override val params: Map<String, String>
        get() {
            val params: MutableMap<String, String> = mutableMapOf()
            params["stationId"] = model.stationId
            if (model.isLoaded) {
                params["fuelType"] = model.fuelTypeSelected
                model.optionsMoneySelected.cardBindingId?.let { params["bindingId"] = it }
                params["balanceAvailable"] = model.optionsLitersAmount
                params["balanceSelected"] = if (model.optionsWithBalance) "true" else "false"
            }
            return params
        }

    /**
     * Set only in the popup's onDismissed. canBeClosed returns false until then.
     */
    private var isDismissed: Boolean = false
    /**
     * Allows at most one maintenance or automatic-station message per screen instance, even though
     * loadStation runs again on every bindings or storage change. It stays false when neither case
     * applies, so a later reload can still show one.
     */
    private var isMessagePresented = false
    /**
     * This is Compose state, so setting it recomposes the popup with isDismissible = false and
     * dismissSignal = true.
     */
    private var dismissSignal by mutableStateOf(false)
    /**
     * The popup height reported by updateHeight minus 20dp, floored at 0. It places the promo
     * banner and offsets the message. For example, a reported 300dp gives 280dp, and the message
     * offset becomes 360dp while the promo is visible (280 + 80).
     */
    private var contentHeight: Dp by mutableStateOf(0.dp)

    /**
     * Message overlay drawn in topContent. Every navigation callback hides it before pushing a
     * screen, and onDestroy hides it as well.
     */
    private val messageControl = MessageControl()

    override fun onCreate() {
        super.onCreate()

        // After a successful purchase, polls the station until its prices change.
        model.onShoppingSuccess = { pingStationForPriceChange() }

        // Reload the station whenever the card bindings or the fuel storage change
        disposeBag.add(Observable.combineLatest(Model.shared.preferences.userCardBindings.observable.distinctUntilChanged(),
            Model.shared.preferences.userFuelStorage.observable.distinctUntilChanged(),
            BiFunction { _: UserCardBindings, _: UserFuelStorage -> Unit })
            .subscribe({
                // Clearing isLoaded first drops the loaded-only keys from params and hides the
                // promo until the model is updated again.
                model.isLoaded = false
                loadStation()
            }, {  }))
    }

    /**
     * Stops the model, hides any message and reports a height of 0 so the host no longer reserves
     * space for the popup.
     */
    override fun onDestroy() {
        super.onDestroy()
        model.stop()
        model.onDismiss()
        messageControl.hideMessage()
        onHeightUpdate(0.dp)
    }

    /**
     * Closing takes two calls. The first sets dismissSignal, which hides the popup and slides it
     * down. It returns true only after the popup's onDismissed has set isDismissed.
     */
    override fun canBeClosed(): Boolean {
        // The first call only starts the slide-down. Later calls return false until onDismissed
        // runs, and they never reset the signal.
        if (!dismissSignal) dismissSignal = true
        return isDismissed
    }

    /**
     * The banner disappears as soon as closing starts, even while the popup is still animating
     * out.
     */
    private fun isPromoVisible(): Boolean {
        return model.isLoaded && !dismissSignal && model.isCoffeePromoActive
    }

    /**
     * The font sizes and drawn flags are remembered, so the shrink-to-fit result survives
     * recomposition.
     */
    override val content: @Composable () -> Unit = {

        var title by remember { mutableStateOf(18.sp) }
        var titleDrawn by remember { mutableStateOf(false) }
        var description by remember { mutableStateOf(14.sp) }
        var descriptionDrawn by remember { mutableStateOf(false) }

        PopupContent(
            content = {
                StationMiniContent(model,
                    onSelectAddress = {

                        val station = model.station
                        val address = station?.location ?: Location("station")
                        val addressTitle = model.stationAddress

                        val screen = AddressScreen(address, addressTitle)
                        messageControl.hideMessage()
                        Model.shared.router.screenPush(screen)
                    },
                    onSelectFuel = {

                        model.station?.let { station ->
                            val fuelTypesModel = StationFuelTypesModel.create(
                                model.fuelTypeSelected,
                                station,
                                model.paymentOption) { fuelType ->
                                model.update(fuelType)
                            }
                            // The fuel-types screen receives the current fuel, station and payment
                            // option. Its callback writes the chosen fuel back through
                            // model.update. Nothing happens if the station has not loaded.
                            val screen = StationFuelTypesScreen(fuelTypesModel)
                            messageControl.hideMessage()
                            Model.shared.router.screenPush(screen)
                        }
                    },
                    onSelectOption = {

                        val optionsMoneySelected = model.optionsMoneySelected
                        if (model.optionsMoneyCount > 1) {
                            // The options picker opens only when more than one money option
                            // exists, the station is loaded and the selected option is not a
                            // dummy.
                            model.station?.let { station ->
                                if (!optionsMoneySelected.isDummy) {
                                    val optionsModel = StationOptionsModel.create(
                                        station,
                                        optionsMoneySelected) { paymentOption ->
                                        model.update(paymentOption)
                                    }
                                    val screen = StationOptionsScreen(optionsModel)
                                    messageControl.hideMessage()
                                    Model.shared.router.screenPush(screen)
                                }
                            }
                        } else if (optionsMoneySelected.isNewCard) {
                            // With at most one money option, a tap does something only when that
                            // option is the new-card entry, which opens card entry. Otherwise the
                            // tap is ignored.
                            messageControl.hideMessage()
                            Model.shared.router.screenPush(CardAddScreen())
                        }
                    },
                    onSelectRefuel = {

                        val paymentOption = model.paymentOption
                        if (paymentOption.isNewCard) {
                            // A new-card payment leads to card entry. Only a card binding or
                            // balance goes on to the full station screen, and any other payment
                            // option does nothing on tap.
                            messageControl.hideMessage()
                            Model.shared.router.screenPush(CardAddScreen())
                        } else if (paymentOption.isCardBinding || paymentOption.isBalance) {

                            // Reports the stationSelect event with the station id and brand, using
                            // publicBrand when it is set and brand otherwise.
                            model.station?.let { station ->

                                YandexMetrica.reportEvent("stationSelect",
                                    mapOf("id" to station.id,
                                        "brand" to (station.publicBrand ?: station.brand)))

                                // The full station screen is built from the current fuel
                                // selection, payment option and station.
                                val stationModel = StationModel.create(
                                    model.fuelTypeSelected,
                                    paymentOption,
                                    station)

                                val screen = StationScreen(stationModel)

                                messageControl.hideMessage()
                                Model.shared.router.screenPush(screen)
                            }
                        }
                    }
                )
            },
            topContent = {

                val promoPadding = (contentHeight + 5.dp - animateDpAsState(targetValue = if (model.isCoffeePromoActive) 0.dp else 100.dp, animationSpec = TweenSpec(durationMillis = 500, easing = LinearEasing), label = "").value).coerceAtLeast(0.dp)

                if (isPromoVisible()) {
                    // promoPadding is contentHeight + 5dp minus an animated offset that moves
                    // linearly over 500ms to 0dp when the promo is active and to 100dp otherwise.
                    // The result is floored at 0. With contentHeight at 280dp, the banner sits
                    // 285dp above the bottom when active and 185dp when inactive.
                    Box(modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = promoPadding)
                        .padding(horizontal = 15.dp)
                        .fillMaxWidth()
                        .height(66.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickModified {
                            // Tapping the banner opens a web view whose URL is the localized value
                            // of coffee_promoAgreement.
                            val url = Model.shared.localizationService.localizeTextKey("coffee_promoAgreement")
                            Model.shared.router.screenPush(WebViewScreen(url))
                        }) {

                        // The background image stretches to fill the whole 66dp-high banner.
                        Image(
                            painter = painterResource(R.drawable.ic_promo_coffee_background),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )

                        // The cup image takes a 94dp strip at the left edge across the banner's
                        // full height.
                        Image(
                            painter = painterResource(R.drawable.ic_promo_coffee_cup),
                            contentDescription = null,
                            modifier = Modifier
                                .width(94.dp)
                                .fillMaxHeight()
                                .align(Alignment.TopStart),
                            contentScale = ContentScale.FillBounds
                        )

                        // Padding is applied after size, so the link icon is drawn within 12dp by
                        // 18dp at the right edge.
                        Image(
                            painter = painterResource(R.drawable.ic_promo_coffee_link),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .size(18.dp)
                                .padding(end = 6.dp),
                            contentScale = ContentScale.FillBounds
                        )

                        // A start padding of 120dp keeps the text clear of the 94dp cup, and an
                        // end padding of 50dp keeps it clear of the link icon.
                        Column(modifier = Modifier
                            .padding(start = 120.dp, end = 50.dp)
                            .fillMaxWidth()
                            .align(Alignment.Center)) {

                            // The texts shrink by 10% per layout pass until they fit, and are drawn only then
                            Text(text = Model.shared.localizationService.localizeTextKey("coffee_stationBanner_title"),
                                color = Color.White,
                                fontSize = title,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Start,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .drawWithContent {
                                        // Drawing is skipped until a layout pass fits, so the
                                        // intermediate shrinking sizes never appear on screen.
                                        if (titleDrawn) drawContent()
                                    },
                                maxLines = 1,
                                onTextLayout = { textLayoutResult ->
                                    if (textLayoutResult.didOverflowHeight) {
                                        // Each overflowing layout scales the size by 0.9, and the
                                        // state change triggers a new layout. For example, 18sp
                                        // becomes 16.2sp and then 14.58sp, until the text no
                                        // longer overflows.
                                        title *= 0.9f
                                    } else titleDrawn = true
                                }
                            )

                            Spacer(modifier = Modifier.height(4.dp))

                            Text(text = Model.shared.localizationService.localizeTextKey("coffee_stationBanner_subtitle"),
                                color = Color.White,
                                fontSize = description,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Start,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .drawWithContent {
                                        // Follows the same hidden-until-fitted rule as the title,
                                        // with its own flag.
                                        if (descriptionDrawn) drawContent()
                                    },
                                maxLines = 1,
                                onTextLayout = { textLayoutResult ->
                                    if (textLayoutResult.didOverflowHeight) {
                                        // Starts at 14sp and steps down to 12.6sp, then 11.34sp,
                                        // and so on while the text still overflows.
                                        description *= 0.9f
                                    } else descriptionDrawn = true
                                })
                        }
                    }
                }

                messageControl.Content()
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                model.onDismiss()
            },
            updateHeight = {
                contentHeight = (it - 20.dp).coerceAtLeast(0.dp)
                messageControl.bottomOffset = contentHeight + if (isPromoVisible()) 80.dp else 0.dp
                onHeightUpdate(it) }
        )
    }

    /**
     * Loads the station together with storage data and applies it to the model. It calls onPresent
     * after every successful load, not only the first, and then decides on the one-time message.
     */
    private fun loadStation() {
        disposeBag.add(Model.shared.stationsService.loadStationWithStorage(model.stationId)
            .subscribe({

                model.update(it)

                // Runs before the message logic, on each successful reload.
                onPresent()

                if (!isMessagePresented) {
                    // A disabled station takes priority, showing a maintenance message with a
                    // tomato border. An enabled automatic station gets an info message instead.
                    if (!model.stationIsEnabled) {
                        // onShow repeats the offset formula from updateHeight, because the height
                        // or promo visibility may have changed since the last report.
                        messageControl.showMessage(iconResId = R.drawable.ic_error_message,
                            message = Model.shared.localizationService.localizeTextKey("maintenance_message"),
                            border = ConstantsColors.TOMATO,
                            type = MessageType.COMMON,
                            onShow = {
                                messageControl.bottomOffset =
                                    contentHeight + if (isPromoVisible()) 80.dp else 0.dp
                            },
                            onTap = {
                                messageControl.hideMessage()
                            })

                        // Marks the message as presented so later reloads from bindings or storage
                        // changes don't show it again.
                        isMessagePresented = true
                    } else if (model.stationIsAutomatic) {
                        messageControl.showMessage(iconResId = R.drawable.ic_info_message,
                            message = Model.shared.localizationService.localizeTextKey("messages_info_automaticFillingStation"),
                            border = ConstantsColors.LIFTED_BLUE,
                            type = MessageType.COMMON,
                            onShow = {
                                messageControl.bottomOffset =
                                    contentHeight + if (isPromoVisible()) 80.dp else 0.dp
                            },
                            onTap = {
                                messageControl.hideMessage()
                            })

                        // Marks the message as presented, as the maintenance branch does.
                        isMessagePresented = true
                    }
                }

            }, {
                // A failed load schedules another attempt after 5 seconds. The timer is added to
                // disposeBag, so disposing the bag ends the retry chain.
                disposeBag.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .subscribe { loadStation() }
                )
            }))
    }

    /**
     * Loads the station without storage and compares the embedded prices with those in the current
     * model by equality. It applies the result only once the prices differ, and otherwise requests
     * again.
     */
    private fun pingStationForPriceChange() {
        disposeBag.add(Model.shared.stationsService.loadStation(model.stationId)
            .subscribe({
                // If the model has no station yet, this is null, so any non-null loaded prices
                // count as changed.
                val prices = model.station?.embedded?.prices
                if (prices != it.embedded.prices) {
                    model.update(it)
                } else {
                    // Prices are unchanged, so the next request starts as soon as this one
                    // returns, with no delay.
                    pingStationForPriceChange()
                }
            }, {
                // A failed request also starts the next one at once.
                pingStationForPriceChange()
            }))
    }
}
