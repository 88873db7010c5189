/*
 * Holds the state of the form for adding a Magnit card: its labels are localized once, when the
 * object is built, and its card text and button and input flags are Compose-observable.
 * onValueChange cleans up what the user types and turns on saving at sixteen digits, while the
 * screen switches the processing flags.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

data class MagnitCardAddModelImpl(
    override val header: String = Model.shared.localizationService.localizeTextKey("magnit_addCard_header"),
    override val inputPlaceholder: String = Model.shared.localizationService.localizeTextKey("magnit_addCard_placeholder"),
    override val button: String = Model.shared.localizationService.localizeTextKey("magnit_addCard_button")
): MagnitCardAddModel {

    override var card: String by mutableStateOf("")
    override var isInputEnabled: Boolean by mutableStateOf(true)
    override var isSaveEnabled: Boolean by mutableStateOf(false)
    override var isSaveProcessing: Boolean by mutableStateOf(false)

    override fun onValueChange(value: String) {
        // Typing is ignored while a save is running, so the card number being sent cannot change
        // underneath it.
        if (!isSaveProcessing) {
            // Non-digits are dropped and the rest is cut to 16, e.g. "1234-5678 9012 3456 78"
            // becomes "1234567890123456".
            card = value.filter { it.isDigit() }.take(16)
            isSaveEnabled = card.length == 16
        }
    }
}
