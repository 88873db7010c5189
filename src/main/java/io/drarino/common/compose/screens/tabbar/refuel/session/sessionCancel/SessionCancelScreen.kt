/*
 * Shows the session-cancel popup and, on confirm, clears the stored refuel session and
 * coffee-order preferences before resetting navigation to the root and pushing the cancelled
 * screen. Closing takes two steps: canBeClosed raises dismissSignal, PopupContent plays its exit,
 * then onDismissed sets isDismissed and calls router.onBack, after which canBeClosed returns true.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancelled.SessionCanceledScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingStoredNullable
import io.drarino.common.network.entities.ShoppingOrderList

class SessionCancelScreen(private val model: SessionCancelModel) : ScreenInterface() {

    /**
     * Plain field, not Compose state, because only canBeClosed reads it.
     */
    private var isDismissed: Boolean = false
    override val tag = ScreenTag.SESSION_CANCEL
    /**
     * Compose state so that PopupContent recomposes and starts its exit when canBeClosed raises
     * it.
     */
    private var dismissSignal by mutableStateOf(false)
    override val content = @Composable {
        // Once dismissSignal is raised, isDismissible turns false, so a close that has already
        // started cannot be started again.
        PopupContent(
            content = {
                SessionCancelContent(
                    model = model,
                    onConfirm = {
                        Model.shared.preferences.refuelSession.value = FuelingStoredNullable()
                        Model.shared.preferences.coffeeOrderId.value = ""
                        Model.shared.preferences.coffeeIdProcessing.value = ""
                        Model.shared.preferences.coffeeOrdersCompleted.value = ShoppingOrderList()
                        Model.shared.router.screenPopToRoot()
                        Model.shared.router.screenPush(SessionCanceledScreen())
                    },
                )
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
     * Two-phase close: the first call only raises dismissSignal to start the popup's exit, and
     * returns false until onDismissed has set isDismissed.
     */
    override fun canBeClosed(): Boolean {
        // The guard sets the signal only once, so later polls before onDismissed just keep
        // returning false.
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }
}
