/*
 * Implements the model with localized texts resolved once at construction and Compose snapshot
 * state for the pin and button, so the content recomposes when the screen changes them.
 */
package io.drarino.common.compose.screens.pinCreate

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

@Stable
internal data class PinCreateModelImpl(

    override val header: String = Model.shared.localizationService
        .localizeTextKey("pinCode_create_header"),
    override val message: String = Model.shared.localizationService
        .localizeTextKey("pinCode_create_message"),
    override var button: String = Model.shared.localizationService
        .localizeTextKey("pinCode_create_button"),
    override val onPinChanged: (pin: String) -> Unit,
    override val onPinSubmit: () -> Unit

) : PinCreateModel {

    /**
     * Backed by mutableStateOf and starting empty, so writes from the screen's callbacks recompose
     * readers; being in the class body, it is left out of equals and copy.
     */
    override var pin: String by mutableStateOf("")

    override var isButtonEnabled: Boolean by mutableStateOf(false)
}
