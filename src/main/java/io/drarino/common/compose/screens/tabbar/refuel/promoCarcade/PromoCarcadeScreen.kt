/*
 * Shows the promo as a popup screen and coordinates closing between the popup and the router. A
 * BoxWithConstraints measures the height left below the status bar and hands it to
 * PromoCarcadeContent. Closing always runs through dismissSignal: the model's close callback or
 * canBeClosed sets it, PopupContent performs its dismissal, and onDismissed records isDismissed
 * and asks the router to go back.
 */
package io.drarino.common.compose.screens.tabbar.refuel.promoCarcade

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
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

class PromoCarcadeScreen : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.PROMO_CARCADE

    override val content: @Composable () -> Unit = {
        val contentHeight = remember { mutableStateOf(0.dp) }
        BoxWithConstraints(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
        ) {
            // Writing only on change stops the state write from recomposing endlessly; the first
            // composition passes 0.dp until the measure runs.
            if (contentHeight.value != maxHeight) {
                contentHeight.value = maxHeight
            }
        }

        PopupContent(
            content = {
                PromoCarcadeContent(model = model, height = contentHeight.value)
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }

    /**
     * The first call only starts the dismiss and returns false. It returns true once
     * onDismissed has run.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }

        return isDismissed
    }

    private var isDismissed = false

    private val model = PromoCarcadeModel.create(onClose = { dismissSignal = true })
    /**
     * Compose state so PopupContent sees the flip; isDismissible turns false once dismissing
     * starts.
     */
    private var dismissSignal by mutableStateOf(false)
}
