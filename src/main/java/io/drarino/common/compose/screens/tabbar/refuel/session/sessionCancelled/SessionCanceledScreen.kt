/*
 * Shows the session-cancelled content inside a popup and holds off screen closing until that popup
 * has finished dismissing. A close request first flips dismissSignal, which tells PopupContent to
 * dismiss and blocks further user dismissal. When the popup reports onDismissed, isDismissed is
 * set and the router is asked to go back.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancelled

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class SessionCanceledScreen(
    private val model: SessionCanceledModel = SessionCanceledModel.create()
) : ScreenInterface() {
    private var isDismissed = false

    override val tag: ScreenTag = ScreenTag.SESSION_CANCELED

    // Set on the first close request so the popup can animate out before the screen is removed
    private var dismissSignal: Boolean by mutableStateOf(false)

    override val content: @Composable () -> Unit = {
        PopupContent(
            content = { SessionCanceledContent(model) },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            },
        )
    }

    /**
     * Returns false on the first request, since the popup has not dismissed yet. It only returns
     * true once onDismissed has run.
     */
    override fun canBeClosed(): Boolean {
        // The guard keeps repeated close requests from re-setting the state while the popup is
        // already dismissing.
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }
}
