/*
 * Wraps the full-tank editor in a popup that closes in two steps. Raising dismissSignal starts the
 * popup's closing animation and blocks user dismissal. Later, onDismissed marks the screen closed
 * and goes back through the router. Confirming first hands the model's current amountValue to
 * onConfirm, then raises the signal.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class FulltankEditScreen(
    private val model: FulltankEditModel
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.FULLTANK_EDIT

    /**
     * Not Compose state; only canBeClosed reads it, so setting it causes no recomposition.
     */
    private var isDismissed = false
    /**
     * Compose state, so setting it recomposes PopupContent with the new signal.
     */
    private var dismissSignal by mutableStateOf(false)

    override val content: @Composable () -> Unit = {
        PopupContent(
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            content = {
                FulltankEditContent(model, onConfirm = {
                    model.onConfirm?.invoke(model.amountValue)
                    dismissSignal = true
                })
            },
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }

    /**
     * The first call only starts the popup's closing animation and returns false. It returns true
     * once onDismissed has run.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) dismissSignal = true
        return isDismissed
    }
}
