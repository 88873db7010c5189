package io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

/**
 * The popup is hidden by dismissSignal first; the router closes the screen only after the popup
 * reports that its dismissal has finished. onConfirm runs only when the button closed it.
 */
class SessionFailedScreen(
    private val model: SessionFailedModel
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.SESSION_FAILED

    override val content: @Composable (() -> Unit) = {
        PopupContent(
            content = {
                SessionFailedContent(
                    model = model,
                    onConfirm = {
                        isConfirmed = true
                        dismissSignal = true
                    }
                )
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                if (isConfirmed) {
                    model.onConfirm()
                }
            }
        )
    }

    private var isDismissed = false
    private var isConfirmed = false
    private var dismissSignal by mutableStateOf(false)

    // The first close request starts the dismiss animation; the screen closes once it has finished.
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }

        return isDismissed
    }
}
