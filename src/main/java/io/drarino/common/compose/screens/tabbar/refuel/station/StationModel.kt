/*
 * Defines the contract between the station screen and its state. It exposes station limits,
 * presets, pumps, the chosen amount, and pre-styled text, plus handlers for user actions. The
 * companion factory seeds a relay with the given station and builds the single shown
 * implementation.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.ui.text.AnnotatedString

import com.jakewharton.rxrelay3.BehaviorRelay

import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.UserSettingsRefuelPresetUnit

interface StationModel {

    val stationId: String

    /**
     * A BehaviorRelay keeps the latest GasStation and replays it to each new subscriber.
     */
    val observable: BehaviorRelay<GasStation>

    val fuelType: String

    val fuelPrice: Double

    val fuelAvailable: Double

    val priceMinimum: Double

    val priceMaximum: Double

    val fuelMinimum: Double

    val fuelMaximum: Double

    /**
     * The only mutable property, so callers can change the payment option after creation.
     */
    var paymentOption: PaymentOption

    val presetModels: List<StationPresetModel>

    val presetSelected: StationPresetModel?

    val pumpModels: List<StationPumpModel>

    val liters: Double

    val price: Double

    val sliderValue: Float

    val showHint: Boolean

    val annotatedPumpHeader: AnnotatedString

    val annotatedLiters: AnnotatedString

    val annotatedPrice: AnnotatedString

    val annotatedTitle: AnnotatedString

    val annotatedWarning: AnnotatedString

    val warningIconResId: Int

    val editIconResId: Int

    fun onTapHelp()

    fun startPing()

    fun stopPing()

    fun onSelectPreset(presetModel: StationPresetModel)

    fun onCustomEdit(userSettingsRefuelPresetUnit: UserSettingsRefuelPresetUnit)

    fun onSelectPump(pumpModel: StationPumpModel)

    fun onSliderChange(value: Float)

    companion object {

        fun create(fuelType: String, paymentOption: PaymentOption, station: GasStation): StationModel {
            // createDefault seeds the relay with the station, so subscribers receive it
            // immediately without waiting for an update.
            val observable = BehaviorRelay.createDefault(station)
            // Only station.id is passed directly; the full station reaches the implementation
            // solely through the relay.
            return StationModelImpl(
                station.id,
                fuelType,
                paymentOption,
                observable
            )
        }
    }
}
