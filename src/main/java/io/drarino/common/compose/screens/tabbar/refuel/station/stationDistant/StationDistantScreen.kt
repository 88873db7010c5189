/*
 * Shows the distant-station popup and ties its closing to navigation. Both buttons set
 * dismissSignal, which asks PopupContent to close; the confirm button also sets isConfirmed. Once
 * PopupContent reports it has closed, the screen routes back and, if confirmed, runs onConfirm
 * after a short main-thread delay. canBeClosed sends back presses through the same dismiss path.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.yandex.metrica.YandexMetrica
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class StationDistantScreen(private val model: StationDistantModel) : ScreenInterface() {

    override val tag = ScreenTag.STATION_DISTANT
    override val content = @Composable {
        PopupContent(
            content = {
                StationDistantContent(model, { dismissSignal = true }, {
                    // isConfirmed is set first so it is already true when onDismissed reads it.
                    isConfirmed = true
                    dismissSignal = true
                })
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                if (isConfirmed) {
                    // The callback is posted to run after onBack() and this callback finish, with
                    // a 100 ms delay.
                    Handler(Looper.getMainLooper()).postDelayed({ model.onConfirm?.invoke() }, 100)
                }
            }
        )
    }


    private var isDismissed = false
    private var isConfirmed = false
    /**
     * Held as Compose state, so a change recomposes content and passes the new value to
     * PopupContent.
     */
    private var dismissSignal by mutableStateOf(false)

    override fun onCreate() {
        super.onCreate()
        YandexMetrica.reportEvent("stationTooFar")
    }
    /**
     * The first call only starts the dismiss and returns false; it returns true only after
     * onDismissed has set isDismissed.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }

}
