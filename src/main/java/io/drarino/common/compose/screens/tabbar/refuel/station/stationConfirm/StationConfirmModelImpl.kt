/*
 * Holds the observable state for a fuel payment confirmation screen and works out what the driver
 * will pay. updateWithOption reads the station's per-liter price for the chosen payment option
 * into currentPrice, so it must run before updateConfirmation or every total comes out as zero.
 * updateConfirmation picks liters, combined or card payment, then calls onConfirm with no promo
 * and a completion that rebuilds confirmText from the returned session. confirm() later calls
 * onConfirm again with the promo kept from that session and no completion. The two update methods
 * and the options screen's callback all end in updateConfirmation.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions.StationOptionsModel
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions.StationOptionsScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingPromo
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.descriptionForGasStationOption
import io.drarino.common.network.entities.iconResId
import io.drarino.common.network.entities.isCorporateCard

import java.math.BigDecimal

import kotlin.math.max

/**
 * Compose reads every property backed by mutableStateOf, so assigning one of them redraws the
 * screen that uses it.
 */
data class StationConfirmModelImpl(
    override val amount: Double,
    override val availableAmount: Double,
    override val balanceAmount: Double,
    override val appAmount: Double,
    override val partnersAmount: Double,
    override val gasStation: GasStation,
    override val fuelType: String,
    override var paymentOption: PaymentOption,

    override val onDismiss: () -> Unit,
    override val onConfirm: ((
        type: ConfirmPayType,
        paymentOption: PaymentOption,
        liters: Double,
        balance: Double,
        app: Double,
        partners: Double,
        price: Double,
        promo: FuelingPromo?,
        completion: ((session: FuelingSession?) -> Unit)?
    ) -> Unit)?
) : StationConfirmModel {
    /**
     * Per-liter price for the current payment option, written only by updateWithOption and used in
     * every total.
     */
    private var currentPrice: Double = 0.0
    /**
     * Promo taken from the most recent session returned to updateConfirmation and later handed to
     * confirm().
     */
    private var fuelingPromo: FuelingPromo? = null

    override var paymentType: ConfirmPayType = ConfirmPayType.UNDEFINED

    override var detailsHeaderText by mutableStateOf("")
    override var detailsColumnText by mutableStateOf("")
    override var detailsFuelText by mutableStateOf("")
    override var detailsAmountText by mutableStateOf("")
    override var litersVisible by mutableStateOf(false)
    override var litersInUse by mutableStateOf(false)

    override var litersHeaderText by mutableStateOf("")
    override var litersIgnoreText by mutableStateOf("")
    override var litersUseText by mutableStateOf("")
    override var litersIconResId: Int by mutableStateOf(0)
    override var litersAmountText by mutableStateOf("")

    override var moneyUsable: Boolean by mutableStateOf(true)
    override var moneyHeaderText by mutableStateOf("")
    override var moneyOptionIconResId: Int by mutableStateOf(0)
    override var moneyOptionText by mutableStateOf("")
    override var moneyMore: Boolean by mutableStateOf(false)
    override var moneyMoreIconResId: Int by mutableStateOf(0)
    override var moneyReferenceText by mutableStateOf("")
    override var moneyPriceSymbol by mutableStateOf("")
    override var moneyPriceText by mutableStateOf("")
    /**
     * Starts as true and becomes false only when the prediction closure runs, which happens inside
     * the onConfirm completion.
     */
    override var isValidating by mutableStateOf(true)

    override var confirmText by mutableStateOf(buildAnnotatedString { })

    override fun updateConfirmation() {
        val localization = Model.shared.localizationService
        val confirmWithMoney = localization.localizeTextKey("fueling_confirmation_withMoney")
        val confirmWithLiters = String.format(localization.localizeTextKey("fueling_confirmation_withLiters"), DecimalFormatter.format(amount))

        val rublesSymbol = localization.localizeTextKey("rublesSymbol")

        // Full price of all requested liters, for example 50.0 per liter times 20.0 liters gives
        // 1000.0. For the uncovered part, with 15.0 liters available that is 50 × 5 = 250; with
        // 25.0 available it clamps to 0, or to 1 if appAmount is positive.
        val totalPrice = currentPrice * amount

        // Price of the liters not covered by the available amount; at least 1 when app amount is used
        val balanceAmountPrice : Double = max(if (appAmount > 0.0) 1.0 else 0.0, (BigDecimal.valueOf(currentPrice).multiply(BigDecimal.valueOf(amount).subtract(BigDecimal.valueOf(availableAmount)).max(BigDecimal.ZERO))).toDouble())
        // Builds the label from the amount actually paid in the returned session, and falls back
        // to the local figures when that amount is null.
        val prediction: ((Double?) -> Unit) = { price: Double? ->
            if (!moneyUsable) {
                paymentType = ConfirmPayType.LITERS
                confirmText = buildAnnotatedString {
                    withStyle(SpanStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)) {
                        append(confirmWithLiters)
                    }
                }
            } else {
                // For combined payment the label shows the money part and then the full price
                // struck through.
                if (litersInUse) {
                    paymentType = ConfirmPayType.COMBINED
                    val payment = price ?: balanceAmountPrice

                    confirmText = buildAnnotatedString {
                        withStyle(SpanStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)) {
                            append(String.format(confirmWithMoney, DecimalFormatter.format(payment)))
                            append(" ")
                            withStyle(SpanStyle(color = Color.White.copy(alpha = 0.7f), textDecoration = TextDecoration.LineThrough)) {
                                append(DecimalFormatter.format(totalPrice))
                                append(" ")
                                append(rublesSymbol)
                            }
                        }
                    }
                } else {
                    paymentType = ConfirmPayType.CARD
                    // Card payment with no returned amount shows the full price of all liters.
                    val payment = price ?: totalPrice
                    confirmText = buildAnnotatedString {
                        withStyle(SpanStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)) {
                            append(String.format(confirmWithMoney, DecimalFormatter.format(payment)))
                        }
                    }
                }
            }

            isValidating = false
        }

        // Cleared first so that a promo from an earlier response cannot reach confirm() once the
        // choice has changed.
        fuelingPromo = null
        // Set before the call so that onConfirm receives the current type, and the prediction
        // closure later makes the same choice again.
        paymentType = if (!moneyUsable) ConfirmPayType.LITERS
                        else if (litersInUse) ConfirmPayType.COMBINED
                        else ConfirmPayType.CARD

        isValidating = true

        // Copied to a local so the null check and the call use the same value.
        val onConfirm = onConfirm
        if (onConfirm != null) {
            // If onConfirm is null, the completion never runs, so isValidating stays true and
            // confirmText is left as it was.
            onConfirm(paymentType, paymentOption, amount, balanceAmount, appAmount, partnersAmount, currentPrice, null) { session ->
                fuelingPromo = session?.extra?.promo
                prediction(session?.extra?.fuelingStructure?.actualPaidMoney)
            }
        }
    }

    override fun updateWithLiters(use: Boolean) {
        litersInUse = use
        // Money becomes unusable only when liters are in use, the available liters cover the whole
        // amount and appAmount is positive. For example, amount 20, available 25 and app 100 give
        // false, which leads to LITERS payment.
        moneyUsable = !use || !(availableAmount >= amount) || !(appAmount <= 0.0)

        updateConfirmation()
    }

    override fun updateWithOption(paymentOption: PaymentOption, update: Boolean) {
        // Saved so that updateConfirmation and confirm() send the option the driver picked.
        this.paymentOption = paymentOption

        val localization = Model.shared.localizationService

        moneyOptionIconResId = paymentOption.iconResId

        moneyOptionText = paymentOption.descriptionForGasStationOption
        // Comparing with true treats a null flag as not corporate.
        if (paymentOption.isCorporateCard == true) {
            moneyOptionText += " " + localization.localizeTextKey("corporate_card")
        }

        val gasStationPrices = gasStation.embedded.referencePrices
        val gasStationDiscountCorporatePrices = gasStation.embedded.discountCorporatePrices
        // Corporate cards are priced from the discounted corporate table, all other options from
        // the regular prices.
        val gasStationPrice = ((if (paymentOption.isCorporateCard == true) gasStationDiscountCorporatePrices else gasStation.embedded.prices))

        // A fuel type missing from either table is treated as a price of 0.0.
        val referencePrice = gasStationPrices.get(fuelType)?: 0.0
        val price = gasStationPrice.get(fuelType)?: 0.0
        currentPrice = price

        // The reference price is shown only when it is higher, for example 52.0 against a current
        // 50.0 shows 52.0.
        moneyReferenceText = if (price < referencePrice) DecimalFormatter.format(referencePrice) else ""
        moneyPriceText = DecimalFormatter.format(currentPrice)

        // Passing false lets the caller set up the option without starting a confirmation request.
        if (update) {
            updateConfirmation()
        }
    }

    /**
     * Pushes the options screen, and the option the driver picks comes back through
     * updateWithOption.
     */
    override fun showOptions() {
        val model = StationOptionsModel.createForConfirm(gasStation, paymentOption) { option ->
            updateWithOption(option)
        }
        val screen = StationOptionsScreen(model)

        Model.shared.router.screenPush(screen)
    }

    /**
     * Sends the type and price from the last update together with the promo saved from its
     * session, and passes no completion, so no state here changes afterwards.
     */
    override fun confirm() {
        val onConfirm = onConfirm
        if (onConfirm != null) {
            onConfirm(paymentType, paymentOption, amount, balanceAmount, appAmount, partnersAmount, currentPrice, fuelingPromo, null)
        }
    }
}
