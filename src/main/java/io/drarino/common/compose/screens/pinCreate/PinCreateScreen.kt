/*
 * Hosts the first step of PIN setup. Input flows from the content through onPinChanged, which
 * cleans it into the shared model. Submitting pushes a confirmation screen that carries the
 * entered PIN. The completion callback is handed on to that child rather than called here.
 */
package io.drarino.common.compose.screens.pinCreate

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.pinConfirm.PinConfirmScreen
import io.drarino.common.model.Model

class PinCreateScreen(private val completion: () -> Unit) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.PIN_CREATE

    private val model: PinCreateModel = PinCreateModel.create(
        onPinChanged = ::onPinChanged,
        onPinSubmit = ::onPinSubmit
    )

    override val statusBarDarkContentEnabled: Boolean = true
    override val backgroundBrush: Brush = SolidColor(Color.White)
    override val content: (@Composable () -> Unit) = {
        PinCreateContent(model = model)
        // handle children screens
        childList.forEach { childScreen ->
            ScreenContent(screen = childScreen)
        }
    }

    private fun onPinChanged(pin: String) {
        // Non-digits are dropped before truncating, so "12a345" becomes "1234", which enables the
        // button.
        val pinFiltered = pin.filter { it.isDigit() }
        model.pin = pinFiltered.take(n = 4)
        model.isButtonEnabled = model.pin.length == 4
    }

    private fun onPinSubmit() {

        val pinConfirmScreen = PinConfirmScreen(pin = model.pin, completion = completion)
        Model.shared.router.screenPushChild(
            screen = this,
            child = pinConfirmScreen
        )

        // Clears the PIN and disables the button after pushing the child, so returning to this
        // screen starts with empty input.
        onPinChanged(pin = "")
    }
}
