/*
 * Shows the model's content inside a PopupContent and controls the order in which the screen
 * closes. A close request, from the close button or from canBeClosed, sets dismissSignal, and the
 * popup receives that signal. When its onDismissed callback runs, it sets isDismissed and calls
 * router.onBack. canBeClosed keeps returning false until that callback has run. Discard skips this
 * sequence and pops the router stack to root.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter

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

class StationInsertAfterScreen : ScreenInterface() {

    /**
     * Discard pops the whole stack to root. Close only starts the animated dismiss, and
     * onDismissed then calls onBack.
     */
    internal val model: StationInsertAfterModel = StationInsertAfterModel.create(
        { Model.shared.router.screenPopToRoot() },
        { dismissSignal = true }
    )

    /**
     * Set to true only in the popup's onDismissed callback; canBeClosed returns it, so the screen
     * cannot close before that point.
     */
    internal var isDismissed: Boolean = false
    /**
     * Backed by Compose state, so setting it recomposes content, turns off isDismissible and
     * passes the signal on to the popup.
     */
    private var dismissSignal: Boolean by mutableStateOf(false)
    override val tag: ScreenTag = ScreenTag.STATION_INSERT_AFTER

    /**
     * The first close request only raises the signal and returns false. After onDismissed has run,
     * the same check returns true. For example, a back press returns false, the popup dismisses,
     * and then onBack follows.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }

    override val content: @Composable () -> Unit = {

        val contentHeight = remember { mutableStateOf(0.dp) }

        // Track the available height; the popup content uses 80% of it
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Writes only when the height changes. For example, a maxHeight of 800dp gives the
            // content 640dp.
            if (contentHeight.value != this.maxHeight) {
                contentHeight.value = this.maxHeight
            }
        }

        PopupContent(
            content = {
                StationInsertAfterContent(model, contentHeight.value * 0.8f)
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            },
        )
    }
}
