/*
 * Shows a confirmation popup for a station and overlays the available fuel amount in the top-end
 * corner. The amount comes from a subscription to the shared preferences stream that updates the
 * liters model. Confirming reports an analytics event, marks the screen as confirmed and raises
 * the dismiss signal. When the popup's dismiss animation finishes, the screen navigates back, then
 * calls either confirm or onDismiss on the model after a short delay.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.yandex.metrica.YandexMetrica
import io.drarino.common.compose.common.DigitalLitersControl
import io.drarino.common.compose.common.DigitalLitersModel
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class StationConfirmScreen(private val model: StationConfirmModel) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.STATION_CONFIRM
    /**
     * The only parameter passed is the model's fuel type.
     */
    override val params: Map<String, String>
        get() {
            val map: MutableMap<String, String> = mutableMapOf()
            map["fuelType"] = model.fuelType
            return map
        }
    /**
     * Compose state, so setting it recomposes the popup, which starts its dismiss animation and
     * turns off user dismissal.
     */
    private var dismissSignal by mutableStateOf(false)
    private val digitalModel = DigitalLitersModel.createDefault()
    /**
     * Decides which model callback runs after the popup is dismissed.
     */
    private var isConfirmed = false
    /**
     * Set only by the popup's dismiss callback; canBeClosed returns it.
     */
    private var isDismissed = false

    init {
        // distinctUntilChanged skips repeated amounts, so the label is rebuilt only when the value
        // changes.
        disposeBag.add(
            Model.shared.preferences.availableFuel
                .distinctUntilChanged()
                .subscribe {
                    // Zero or negative amounts clear the label; a positive amount becomes the
                    // formatted number followed by the localized liters symbol.
                    if (it > 0.0) {
                        digitalModel.litersAmountText =
                            "${DecimalFormatter.format(it)} ${Model.shared.localizationService.localizeTextKey("litersSymbol")}"
                    } else {
                        digitalModel.litersAmountText = ""
                    }
                }
        )
    }

    // The first close request only starts the dismiss animation; closing is allowed once it has finished.
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) { dismissSignal = true }
        return isDismissed
    }

    override val content: @Composable () -> Unit = {
        PopupContent(
            content = {
                StationConfirmContent(model) {
                    YandexMetrica.reportEvent(
                        "refuelSelect",
                        mapOf("paymentType" to model.paymentType.string)
                    )
                    // Set before raising the signal, so onDismissed sees the confirmation and
                    // calls confirm.
                    isConfirmed = true
                    dismissSignal = true
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                if (isConfirmed) {
                    // Runs 100 ms after the back navigation call, on the main looper, so the model
                    // callback is not run inside the dismiss callback.
                    Handler(Looper.getMainLooper()).postDelayed({
                        model.confirm()
                    }, 100)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        model.onDismiss()
                    }, 100)
                }
            }
        )
        Box(Modifier.fillMaxSize()) {
            // Drawn after the popup, so it sits above it, aligned below the status bar.
            Box(
                Modifier.Companion
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .height(54.dp)
            ) {
                DigitalLitersControl(
                    Modifier.Companion
                        .padding(end = 15.dp)
                        .align(Alignment.CenterEnd),
                    digitalModel
                )
            }
        }
    }
}
