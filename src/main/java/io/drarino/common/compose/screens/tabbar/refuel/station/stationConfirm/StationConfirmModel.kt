/*
 * Describes the state and actions of a fueling confirmation screen and builds one from shared app
 * services. The factory reads localized strings, preferences and drawable ids from Model.shared.
 * It then looks up the stored fuel liters for this station's location and fuel type, creates
 * StationConfirmModelImpl and fills its display texts. Only after that does it apply the payment
 * option and, when fuel is available, the liters choice. Callers receive the interface, which
 * exposes later changes through its update methods and mutable payment fields.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm

import androidx.compose.ui.text.AnnotatedString
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.screens.tabbar.refuel.station.StationPumpModel
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingPromo
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.isCardBinding
import kotlin.math.min

interface StationConfirmModel {

    val confirmText: AnnotatedString

    var paymentType: ConfirmPayType

    var paymentOption: PaymentOption

    val partnersAmount: Double
    val availableAmount: Double

    val amount: Double
    val appAmount: Double
    val balanceAmount: Double

    val onDismiss: () -> Unit
    /**
     * Nullable confirm callback that receives the pay type, the payment option, five amounts, an
     * optional promo and an optional callback that gets a possibly null FuelingSession.
     */
    val onConfirm: ((ConfirmPayType, PaymentOption, Double, Double, Double, Double, Double, FuelingPromo?, ((FuelingSession?) -> Unit)?) -> Unit)?

    val fuelType: String
    val gasStation: GasStation

    val detailsHeaderText: String
    val detailsColumnText: String
    val detailsFuelText: String
    val detailsAmountText: String

    val litersVisible: Boolean
    val litersHeaderText: String
    val litersIgnoreText: String
    val litersUseText: String
    val litersIconResId: Int
    val litersAmountText: String
    val litersInUse: Boolean

    val isValidating: Boolean

    val moneyHeaderText: String
    val moneyPriceSymbol: String
    val moneyPriceText: String
    val moneyReferenceText: String
    val moneyOptionIconResId: Int
    val moneyOptionText: String
    val moneyUsable: Boolean
    val moneyMore: Boolean
    val moneyMoreIconResId: Int

    fun confirm()

    fun showOptions()

    /**
     * The update flag defaults to true; create passes false only when a liters update follows
     * right after.
     */
    fun updateWithOption(paymentOption: PaymentOption, update: Boolean = true)

    fun updateWithLiters(use: Boolean)

    fun updateConfirmation()

    companion object {
        fun create(
            amount: Double,
            fuelType: String,
            paymentOption: PaymentOption,
            gasStation: GasStation,
            pumpModel: StationPumpModel,
            onDismiss: () -> Unit,
            onConfirm: ((ConfirmPayType, PaymentOption, Double, Double, Double, Double, Double, FuelingPromo?, ((FuelingSession?) -> Unit)?) -> Unit)?
        ): StationConfirmModel {
            val localizationService = Model.shared.localizationService
            val preferences = Model.shared.preferences
            val resources = Model.shared.resources

            // A missing name map becomes empty, so the fuel label then falls back to the localized
            // fuel key.
            val fuelNames = gasStation.embedded.fuelTypeNames ?: mapOf()
            val formattedAmount = DecimalFormatter.format(amount)
            val fueling_format = localizationService.localizeTextKey("fueling_confirmation_pumpArgs_V2")
            val liters = localizationService.localizeTextKey("litersSymbol")
            val fuelStorageItems = preferences.stationStorage?.embedded?.fuelStorageItems ?: emptyList()
            // Each of these three lookups takes the first stored item that matches both the
            // station location and the fuel type. With no station storage or no matching item,
            // balance, app and partners liters each become 0.0.
            val balance = fuelStorageItems.firstOrNull { it.locationId == gasStation.locationId && it.fuelType == fuelType }?.balanceLiters ?: 0.0
            val app = fuelStorageItems.firstOrNull { it.locationId == gasStation.locationId && it.fuelType == fuelType }?.appLiters ?: 0.0
            val partners = fuelStorageItems.firstOrNull { it.locationId == gasStation.locationId && it.fuelType == fuelType }?.partnersLiters ?: 0.0

            val model = StationConfirmModelImpl(amount, Model.shared.preferences.availableFuel.value ?: 0.0, balance, app, partners, gasStation, fuelType, paymentOption, onDismiss, onConfirm)
            model.detailsHeaderText = localizationService.localizeTextKey("fueling_confirmation_details_title")
            // Inserts the pump number into the localized pump format string.
            model.detailsColumnText = String.format(fueling_format, pumpModel.number)
            model.detailsFuelText = fuelNames[fuelType] ?: localizationService.localizeFuelKey(fuelType)
            model.detailsAmountText = "${formattedAmount}${liters}"

            // The liters texts and icon are assigned only when this is true.
            model.litersVisible = model.availableAmount > 0
            if (model.litersVisible) {
                model.litersHeaderText = localizationService.localizeTextKey("fueling_confirmation_liters_title")
                model.litersIgnoreText = localizationService.localizeTextKey("fueling_confirmation_liters_ignore")
                model.litersUseText = localizationService.localizeTextKey("fueling_confirmation_liters_use")
                model.litersIconResId = resources.getDrawableResId("ic_liters_digital_blue")
                // Shows the smaller of the available and requested liters. For example, 30
                // available and 20 requested gives the formatted 20 followed by the liters symbol.
                model.litersAmountText = "${DecimalFormatter.format(min(model.availableAmount, amount))} $liters"
            }

            model.moneyHeaderText = localizationService.localizeTextKey("fueling_confirmation_money_title")
            model.moneyPriceSymbol = localizationService.localizeTextKey("fueling_type_price")
            val cards = gasStation.embedded.paymentOptions.filter { it.isCardBinding }
            // The dropdown flag is true only with two or more card-binding options; one or none
            // gives false.
            model.moneyMore = cards.count() > 1
            model.moneyMoreIconResId = resources.getDrawableResId("ic_refueling_dropdown")

            // All texts are filled before these update calls. With liters available, the option is
            // applied with update false and liters are switched on next; otherwise only the option
            // is applied, with the default update.
            if (model.availableAmount > 0) {
                model.updateWithOption(paymentOption, false)
                model.updateWithLiters(true)
            } else {
                model.updateWithOption(paymentOption)
            }

            return model
        }
    }
}
