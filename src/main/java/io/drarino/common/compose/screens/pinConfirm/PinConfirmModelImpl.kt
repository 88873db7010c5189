/*
 * Backs the PIN confirmation model with localized default texts and Compose snapshot state, so
 * composables that read pin, isError or isLocked recompose when the screen sets them.
 */
package io.drarino.common.compose.screens.pinConfirm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

internal data class PinConfirmModelImpl(
    override val header: String = Model.shared.localizationService.localizeTextKey("pinCode_confirm_header"),
    override val message: String = Model.shared.localizationService.localizeTextKey("pinCode_confirm_message"),
    override var button: String = Model.shared.localizationService.localizeTextKey("pinCode_confirm_button"),
    override val onPinChanged: (String) -> Unit,
    override val onPinReset: () -> Unit
) : PinConfirmModel {
    /**
     * These three are declared in the class body, so the data class's equals, hashCode and copy
     * ignore them. They start empty, unmarked and unlocked.
     */
    override var pin: String by mutableStateOf("")
    override var isError: Boolean by mutableStateOf(false)
    override var isLocked: Boolean by mutableStateOf(false)
}
