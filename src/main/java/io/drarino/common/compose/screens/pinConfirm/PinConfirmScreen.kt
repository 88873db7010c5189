/*
 * Shows a screen where the user types a PIN that must match the one given to the constructor. The
 * model's callbacks route back into this screen. Each change is filtered and compared, and a
 * four-digit match locks the field, saves the PIN to preferences and runs completion.
 */
package io.drarino.common.compose.screens.pinConfirm

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class PinConfirmScreen(
    private val pin: String,
    private val completion: () -> Unit
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.PIN_CONFIRM

    private val model: PinConfirmModel = PinConfirmModel.create(
        onPinChanged = ::onPinChanged,
        onPinReset = ::onPinReset
    )

    override val statusBarDarkContentEnabled: Boolean = true
    override val backgroundBrush: Brush = SolidColor(Color.White)
    override val content: @Composable () -> Unit = {
        PinConfirmContent(model = model)
    }

    private fun onPinChanged(value: String) {
        // Keep only digits, at most four of them
        model.pin = value.filter { it.isDigit() }.take(4)
        model.isError = model.pin.length == 4 && model.pin != pin

        // For example, with an expected PIN of "1234", the input "12a34" filters to "1234" and
        // completes. The input "1235" marks an error and leaves the field editable.
        if (model.pin.length == 4) {
            if (model.pin != pin) {
                model.isError = true
            } else {
                model.isError = false
                model.isLocked = true
                Model.shared.preferences.userPin.value = model.pin
                completion.invoke()
            }
        } else {
            model.isError = false
        }
    }

    /**
     * Leaves this screen through the router without clearing the digits already entered.
     */
    private fun onPinReset() {
        Model.shared.router.onBack()
    }

    override fun canBeClosed(): Boolean {
        return true
    }
}
