/*
 * Shows the add-card form in a popup and sends the entered card to the user service when the user
 * confirms. Closing always goes through dismissSignal: setting it lets the popup close itself, and
 * its onDismissed callback marks isDismissed and routes back. A null or blank reply message closes
 * the popup, and any other message re-enables the form and shows a toast.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class MagnitCardAddScreen : ScreenInterface() {

    private var isDismissed = false
    override val tag: ScreenTag = ScreenTag.MAGNIT_CARD_ADD
    /**
     * Once true, it starts the popup's own closing and also stops the user from dismissing it
     * again.
     */
    private var dismissSignal by mutableStateOf(false)
    private val model = MagnitCardAddModel.create()

    override val content: @Composable () -> Unit = {
        PopupContent(
            content = { MagnitCardAddContent(model = model, onConfirm = { addMagnitCard() }) },
            isDismissible = !dismissSignal && !model.isSaveProcessing,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }

    /**
     * Refuses while a save is running. The first other call only starts the popup's dismissal and
     * returns false, and true comes back only after onDismissed has run.
     */
    override fun canBeClosed(): Boolean {
        if (model.isSaveProcessing) {
            return false
        } else if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }

    /**
     * The flags are switched off before the request, so a second tap cannot send the card twice.
     */
    private fun addMagnitCard() {
        model.isSaveEnabled = false
        model.isSaveProcessing = true
        model.isInputEnabled = false
        val disposable = Model.shared.userService.addMagnitCard(model.card).subscribe {
            model.isSaveProcessing = false
            // A null or blank message counts as success.
            if (it.message.isNullOrBlank()) {
                dismissSignal = true
            } else {
                model.isInputEnabled = true
                model.isSaveEnabled = true
                Model.shared.toastAction?.invoke(it.message.orEmpty())
            }
        }
        // The subscription is kept in disposeBag together with the screen's other subscriptions.
        disposeBag.add(disposable)
    }
}
