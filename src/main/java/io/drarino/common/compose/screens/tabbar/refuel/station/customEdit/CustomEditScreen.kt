package io.drarino.common.compose.screens.tabbar.refuel.station.customEdit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class CustomEditScreen(
    private val model: CustomEditModel,
) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.CUSTOM_EDIT

    private var dismissSignal: Boolean by mutableStateOf(false)
    private var isDismissed = false

    /**
     * The first close request only starts the dismiss animation and returns false. The screen
     * closes after onDismissed sets isDismissed.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }

    override val content: @Composable () -> Unit = {
        PopupContent(
            {
                CustomEditContent(model = model) {
                    // The amount is read when confirm is pressed, before dismissal starts.
                    model.onConfirm?.invoke(model.amountValue.toDouble())
                    // This hides the indication and starts dismissal. Going back happens only in
                    // onDismissed.
                    dismissSignal = true
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            },
        )
    }
}
