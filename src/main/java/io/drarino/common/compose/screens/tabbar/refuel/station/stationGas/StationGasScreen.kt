/*
 * Shows the gas popup as a screen and ties closing the screen to the popup's own dismissal. The
 * close button and canBeClosed both set dismissSignal, and the recomposition turns off user
 * dismissal and tells PopupContent to dismiss. When PopupContent reports that it is dismissed, the
 * router goes back. Discard skips all of this and pops to root.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationGas

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class StationGasScreen : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.STATION_INSERT_GAS
    override val content: @Composable () -> Unit = { StationGasScreenContent() }

    private var dismissSignal by mutableStateOf(false)
    /**
     * This is a plain field and not state, so changing it never recomposes; only canBeClosed reads
     * it.
     */
    private var isDismissed = false

    private val model = StationGasModel.create(
        onDiscard = { Model.shared.router.screenPopToRoot() },
        onClose = { dismissSignal = true },
    )

    // The first close request starts the popup dismissal; closing is allowed once the popup has finished.
    override fun canBeClosed(): Boolean {
        if (dismissSignal.not()) {
            dismissSignal = true
        }
        return isDismissed
    }

    @Composable
    private fun StationGasScreenContent() {
        // Available height, used to size the popup content.
        val height = remember { mutableStateOf(0.dp) }
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The measured height is written only when it changes, and it starts at 0.dp, so the
            // first composition passes 0 dp to the popup.
            if (height.value != this.maxHeight) {
                height.value = this.maxHeight
            }
        }

        // The content gets 80% of the height; for example, 800 dp gives 640 dp.
        PopupContent(
            content = { StationGasContent(model, height.value.times(0.8f)) },
            isDismissible = dismissSignal.not(),
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            },
        )
    }
}
