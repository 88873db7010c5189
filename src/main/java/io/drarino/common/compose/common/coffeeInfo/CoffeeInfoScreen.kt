/*
 * Shows a coffee info model as a dismissible popup. Closing waits until the popup has been
 * dismissed. The first close request raises the signal passed to PopupContent. Once onDismissed
 * runs, the screen marks itself dismissed and asks the router to go back.
 */
package io.drarino.common.compose.common.coffeeInfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class CoffeeInfoScreen(private val model: CoffeeInfoModel): ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.COFFEE_INFO
    override val content: @Composable () -> Unit = {
        PopupContent(
            content = {
                CoffeeInfoContent(model)
            },
            isDismissible = true,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }
    private var isDismissed: Boolean = false
    /**
     * Compose state, so changing it recomposes the content that reads it.
     */
    private var dismissSignal: Boolean by mutableStateOf(false)

    /**
     * The first call only starts the dismissal and returns false. Later calls return true once
     * onDismissed has run.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }
}
