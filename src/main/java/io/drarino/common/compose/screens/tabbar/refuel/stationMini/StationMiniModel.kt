/*
 * Describes the state and actions of a compact gas-station card: station details, payment and
 * fuel-type choice, liters balances, and coffee shopping items. Mutable vars carry values the
 * implementation refreshes. Const-prefixed vals and the liters texts carry localized strings and
 * drawable ids fixed at creation. The update overloads, createOrder and stop are how callers drive
 * changes. The companion create resolves the fixed values once through Model.shared and builds a
 * StationMiniModelImpl.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import androidx.compose.ui.text.AnnotatedString
import io.drarino.common.compose.common.DigitalLitersModel
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionCoffeeItemModel
import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.ShoppingProduct

interface StationMiniModel {

    /**
     * Fixed at creation through create, while the fuller station object sits separately in station
     * and may be null.
     */
    val stationId: String
    var station: GasStation?
    var stationIsEnabled: Boolean
    var stationIsAutomatic: Boolean
    var stationName: String
    var stationAddress: String
    var stationIconUrl: String?
    var shoppingAvailable: Boolean
    var optionsMoneyCount: Int
    var optionsMoneySelected: PaymentOption
    var optionsMoneyPrice: AnnotatedString
    var optionsHeader: String
    var optionsLitersAvailable: Boolean
    var optionsLitersAmountAnnotated: AnnotatedString
    var optionsLitersAmount: String
    var optionsBenefit: String
    var optionsWithBalance: Boolean
    var fuelTypeSelected: String
    var fuelTypesCount: Int
    var fuelTypeName: String
    val onDismiss: () -> Unit
    var isLoaded: Boolean
    var isCoffeePromoActive: Boolean
    var isLitersSelected: Boolean

    /**
     * The create-order consumer calls this with the refetched station right before createOrder, so
     * ordering follows the refresh.
     */
    fun update(gasStation: GasStation)

    val constDefaultIconResId: Int
    val constMaintenanceText: String

    val selectedLitersModel: DigitalLitersModel
    val unselectedLitersModel: DigitalLitersModel
    var litersDigitalAmount: String
    var litersPartnersAmount: String
    var litersBalanceAmount: String
    var litersDigitalAvailable: Boolean
    var litersPartnersAvailable: Boolean
    var litersBalanceAvailable: Boolean
    val constLitersIconResId: Int
    val constLitersText: String
    val litersBalanceText: String
    val litersDigitalText: String
    val litersPartnersText: String
    val litersInfoText: String
    val litersInfoIconResId: Int
    val litersInfoUrl: String

    fun showHelp()

    var optionsMoneyText: String
    val constStationAuto: String
    val constStationManual: String
    val constDropDownIconResId: Int
    val constFuelTypesText: String
    val constRefuelText: String
    val constSelectedIconResId: Int
    val constUnselectedIconResId: Int
    val constAutomaticIconResId: Int
    val constStationHowTo: String
    val constStationHowToUrl: String
    val constDirectionsText: String
    val constDirectionsIconResId: Int
    val constArrowUpResId: Int

    var shoppingItems: List<SessionCoffeeItemModel>
    var shoppingProduct: SessionCoffeeItemModel?
    var shoppingSelected: Boolean

    val paymentOption: PaymentOption

    fun stop()

    /**
     * The update overloads differ only in argument type, so a String argument always resolves to
     * the fuel-type overload and a GasStation to the station overload.
     */
    fun update(option: PaymentOption)

    fun update(fuelType: String)

    fun createOrder(product: ShoppingProduct)
    /**
     * Optional callback; the ping-success handler invokes it after a completed order, and only
     * when the station's embedded promo exists and is explicitly inactive.
     */
    var onShoppingSuccess: (() -> Unit)?

    companion object {

        // Resolves each localized text and drawable id once and passes them in as plain values, so
        // a language or resource change after creation does not reach an existing model. Callers
        // supply only the station id and the dismiss callback. The automatic-station icon is
        // looked up by a resource name that itself comes from a localized key, so that icon can
        // differ between localizations.
        fun create(stationId: String, onDismiss: () -> Unit): StationMiniModel {
            val localizationService = Model.shared.localizationService
            return StationMiniModelImpl(
                stationId = stationId,
                litersBalanceText = localizationService.localizeTextKey("liters_infoPopup_balance"),
                litersDigitalText = localizationService.localizeTextKey("liters_infoPopup_digital"),
                litersPartnersText = localizationService.localizeTextKey("liters_infoPopup_partners"),
                litersInfoIconResId = Model.shared.resources.getDrawableResId("ic_info_hex"),
                litersInfoText = localizationService.localizeTextKey("liters_infoPopup_help"),
                litersInfoUrl = localizationService.localizeTextKey("liters_infoPopup_helpUrl"),
                constDefaultIconResId = Model.shared.resources.getDrawableResId("ic_station_other"),
                constAutomaticIconResId = Model.shared.resources.getDrawableResId(localizationService.localizeTextKey("gasStationInfo_automatedIcon")),
                constDirectionsText = localizationService.localizeTextKey("gasStationInfo_location"),
                constDirectionsIconResId = Model.shared.resources.getDrawableResId("ic_directions"),
                constDropDownIconResId = Model.shared.resources.getDrawableResId("ic_arrow_right"),
                constFuelTypesText = localizationService.localizeTextKey("gasStationInfo_fuelTypeLeft"),
                constRefuelText = localizationService.localizeTextKey("gasStationInfo_myLitersLeft"),
                constLitersIconResId = Model.shared.resources.getDrawableResId("ic_refueling_liters"),
                constLitersText = localizationService.localizeTextKey("gasStationInfo_fillButtonBalance"),
                constMaintenanceText = localizationService.localizeTextKey("gasStationInfo_maintenance"),
                constSelectedIconResId = Model.shared.resources.getDrawableResId("ic_option_selected"),
                constUnselectedIconResId = Model.shared.resources.getDrawableResId("ic_option_unselected"),
                constStationHowTo = localizationService.localizeTextKey("gasStationInfo_more"),
                constStationHowToUrl = localizationService.localizeTextKey("gasStationInfo_refuelHelpUrl"),
                constStationAuto = localizationService.localizeTextKey("gasStationInfo_auto"),
                constStationManual = localizationService.localizeTextKey("gasStationInfo_manual"),
                constArrowUpResId = Model.shared.resources.getDrawableResId("ic_station_arrow_up"),
                onDismiss = onDismiss
            )
        }
    }
}
