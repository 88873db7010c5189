/*
 * Shows a fuel station screen with a liters readout pinned to the top-end corner, and routes the
 * user onward once station data arrives. The init block ties the shared available-fuel value to
 * that readout's text. On first presentation, the first station value from the model picks the
 * next screen, but only when no fueling session exists. Pinging runs from create or present until
 * destroy.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.common.DigitalLitersControl
import io.drarino.common.compose.common.DigitalLitersModel
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.helpers.isGas
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.refuel.station.stationGas.StationGasScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter.StationInsertAfterScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertBefore.StationInsertBeforeScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.isBeforeMode

class StationScreen(private val model: StationModel): ScreenInterface() {

    private var isPresented = false

    override val tag: ScreenTag = ScreenTag.STATION

    /**
     * Backs the liters readout; only the init subscription writes its text.
     */
    private val digitalModel: DigitalLitersModel = DigitalLitersModel.createDefault()

    override val content: @Composable () -> Unit = {

        StationContent(model)

        Box(Modifier.fillMaxSize(), Alignment.TopStart) {
            Box(Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .height(54.dp)
            ) {
                DigitalLitersControl(modifier = Modifier
                        .padding(end = 15.dp)
                        .align(Alignment.CenterEnd),
                    model = digitalModel
                )
            }
        }
    }

    init {

        // Sets the shared available-fuel value to 0.0 before subscribing, so the readout starts
        // blank until a positive amount arrives.
        Model.shared.preferences.availableFuel.accept(0.0)

        disposeBag.add(Model.shared.preferences.availableFuel
                .distinctUntilChanged()
                .subscribe { availableFuel ->
                    if (availableFuel > 0) {
                        val amount = DecimalFormatter.format(availableFuel)
                        val liters = Model.shared.localizationService.localizeTextKey("litersSymbol")
                        // For example, 12.5 becomes the formatted amount, a space, then the
                        // localized liters symbol.
                        digitalModel.litersAmountText = "$amount $liters"
                    } else {
                        digitalModel.litersAmountText = ""
                    }
                })
    }



    override val params: Map<String, String>
        get() {

            val localizationService = Model.shared.localizationService

            val params = mutableMapOf<String, String>()
            params["stationId"] = model.stationId
            params["fuelName"] = localizationService.localizeFuelKey(key = model.fuelType)
            // The two keys are exclusive: a positive balance sends balanceAvailable, otherwise
            // bindingId is added only when the payment option has a card binding id, so a zero
            // balance with no binding id yields just stationId and fuelName.
            if (model.fuelAvailable > 0.0) {
                params["balanceAvailable"] = DecimalFormatter.format(model.fuelAvailable)
            } else {
                model.paymentOption.cardBindingId?.let {
                    params["bindingId"] = it
                }
            }
            return params
        }

    override fun onCreate() {
        super.onCreate()
        // Pinging starts here and again on each present, and stops only in onDestroy.
        model.startPing()
    }

    override fun onPresent() {
        super.onPresent()
        model.startPing()
        // The flag stops a new subscription on every re-present, so the routing below is set up
        // once per screen instance.
        if (!isPresented) {
            isPresented = true
            disposeBag.add(model.observable
                    .take(1)
                    .subscribe { station ->
                        if(Model.shared.preferences.refuelSession.value.fuelingSession == null) {
                            // move to next screen
                            if (model.fuelType.isGas()) {
                                Model.shared.router.screenPush(StationGasScreen())
                            } else {
                                if (station.isBeforeMode()) {
                                    Model.shared.router.screenPush(StationInsertBeforeScreen())
                                } else {
                                    Model.shared.router.screenPush(StationInsertAfterScreen())
                                }
                            }
                        }
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        model.stopPing()
    }

}
