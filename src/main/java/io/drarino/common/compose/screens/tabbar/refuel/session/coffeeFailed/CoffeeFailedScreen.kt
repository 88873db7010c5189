/*
 * Shows the coffee-failed popup and controls how it closes. Both the confirm button and the first
 * close request set dismissSignal, which is passed to PopupContent. When PopupContent later calls
 * onDismissed, the screen records isDismissed and asks the shared router to go back.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class CoffeeFailedScreen(
    private val model: CoffeeFailedModel
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.COFFEE_FAILED

    override val content: @Composable (() -> Unit) = {
        PopupContent(
            content = {
                CoffeeFailedContent(
                    model = model,
                    onConfirm = {
                        dismissSignal = true
                    }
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
     * A plain field rather than Compose state, because only canBeClosed reads it, so no
     * recomposition is needed when onDismissed sets it.
     */
    private var isDismissed = false

    /**
     * Compose state, so setting it from onConfirm or canBeClosed recomposes content and updates
     * both isDismissible and dismissSignal in the popup.
     */
    private var dismissSignal by mutableStateOf(false)

    // The first close request starts the dismiss animation; the screen closes once it has finished.
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }

        return isDismissed
    }
}
