/*
 * Shows the station-insert-before content inside a PopupContent whose page height is 80% of the
 * space measured by BoxWithConstraints. Closing is driven by isDismissSignalled. Either the
 * model's onClose or canBeClosed sets it, which makes the popup non-dismissible and signals it to
 * dismiss. When PopupContent reports onDismissed, isDismissed becomes true and router.onBack is
 * requested again. onDiscard skips the popup dismissal and pops the router straight to the root.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertBefore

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

class StationInsertBeforeScreen : ScreenInterface() {
    // Screen
    override val tag: ScreenTag = ScreenTag.STATION_INSERT_BEFORE
    override val content: @Composable () -> Unit = {

        val popupSize = remember { mutableStateOf(0.dp) }

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The state is written only when the measured height changes. It starts at 0.dp, so
            // the first pass sizes the content at 0.dp. With a maxHeight of 800.dp, pageSize
            // becomes 640.dp.
            if (popupSize.value != maxHeight) {
                popupSize.value = maxHeight
            }
        }
        PopupContent(
            content = {
                StationInsertBeforeContent(
                    model = model,
                    pageSize = popupSize.value * 0.8f
                )
            },
            isDismissible = !isDismissSignalled,
            dismissSignal = isDismissSignalled,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }

    /**
     * Closing takes two steps. The first call starts the popup's dismissal and returns false. Once
     * PopupContent calls onDismissed, isDismissed becomes true, so the back request made there
     * succeeds.
     */
    override fun canBeClosed(): Boolean {

        if (!isDismissSignalled) {
            isDismissSignalled = true
        }
        return isDismissed
    }

    /**
     * This is a plain field, not Compose state, because it is only read in canBeClosed and only
     * set in onDismissed.
     */
    private var isDismissed = false

    // Properties
    private var isDismissSignalled : Boolean by mutableStateOf(false)

    // Model

    private val model: StationInsertBeforeModel = StationInsertBeforeModel.create(
        onDiscard = {
            Model.shared.router.screenPopToRoot()
        },
        onClose = {
            isDismissSignalled = true
        }
    )
}
