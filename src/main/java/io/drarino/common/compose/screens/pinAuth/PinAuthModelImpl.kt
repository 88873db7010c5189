/*
 * Defaults the three texts to localized strings looked up per instance, and holds pin and both
 * flags in Compose state, starting empty and false, so the screen recomposes.
 */
package io.drarino.common.compose.screens.pinAuth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

internal data class PinAuthModelImpl(
    override val header: String = Model.shared.localizationService.localizeTextKey("pinCode_auth_header"),
    override val message: String = Model.shared.localizationService.localizeTextKey("pinCode_auth_message"),
    override var button: String = Model.shared.localizationService.localizeTextKey("pinCode_auth_button"),
    override val onPinChanged: (String) -> Unit,
    override val onLogout: () -> Unit
) : PinAuthModel {
    /**
     * Being outside the constructor, these state fields are ignored by equals and copy.
     */
    override var pin by mutableStateOf("")
    override var isError by mutableStateOf(false)

    override var isLocked by mutableStateOf(false)

}
