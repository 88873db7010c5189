/*
 * Shows the PIN unlock screen: its model routes every pin edit back to onPinChanged, which trims
 * the input, compares it with the stored user PIN and, on a match, locks the screen and calls
 * completion one second later; logout goes to the shared auth service.
 */
package io.drarino.common.compose.screens.pinAuth

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class PinAuthScreen(private val completion: () -> Unit) : ScreenInterface() {

    override val tag: ScreenTag
        get() = ScreenTag.PIN_AUTH

    private val model : PinAuthModel = PinAuthModel.create(
        onPinChanged = ::onPinChanged,
        onLogout = ::onLogout
    )

    /**
     * Closing is refused once a correct PIN has locked the screen.
     */
    override fun canBeClosed(): Boolean = !model.isLocked

    override val statusBarDarkContentEnabled = true

    override val backgroundBrush: Brush = SolidColor(Color.White)

    override val content: (@Composable () -> Unit) = {
        PinAuthContent(model)
    }

    private fun onPinChanged(value: String) {
        val correctPin = Model.shared.preferences.userPin.value
        // Keeps only digits, at most four: "12a345" becomes "1234".
        model.pin = value.filter { it.isDigit() }.take(4)
        model.isError = model.pin.length == 4 && model.pin != correctPin

        if (model.pin.length == 4) {
            if (model.pin != correctPin) model.isError = true
            else {
                model.isError = false
                model.isLocked = true
                disposeBag.add(Observable.timer(1L, TimeUnit.SECONDS).subscribe {
                    completion()
                })
            }
        } else {
            // Fewer than four digits never counts as an error.
            model.isError = false
        }
    }

    private fun onLogout() {
        Model.shared.authService.logOut()
    }

}
