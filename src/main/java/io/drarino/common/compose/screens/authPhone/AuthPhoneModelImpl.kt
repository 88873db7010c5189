/*
 * Holds the state for the phone entry step: display strings looked up through the shared
 * localization service when an instance is built, links and two callbacks from the caller, and
 * three Compose states that recompose their readers when the screen changes them.
 */
package io.drarino.common.compose.screens.authPhone

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import io.drarino.common.model.Model

internal data class AuthPhoneModelImpl(
    override val phoneHeader: String = Model.shared.localizationService.localizeTextKey("auth_header"),
    override val phoneHint: String = Model.shared.localizationService.localizeTextKey("auth_yourPhone"),
    override val phonePlaceholder: String = Model.shared.localizationService.localizeTextKey("auth_phonePlaceholder"),
    override val phoneSendButton: String = Model.shared.localizationService.localizeTextKey("auth_sendButton"),
    override val phoneHelpButton: String = Model.shared.localizationService.localizeTextKey("auth_sendCode_helpButton"),
    override val phoneHelpUrl: String = Model.shared.localizationService.localizeTextKey("auth_sendCode_helpUrl"),
    override val phoneLinks: AnnotatedString?,
    override val onPhoneChanged: (String) -> Unit,
    override val onPhoneSubmit: () -> Unit,
) : AuthPhoneModel {
    /**
     * Declared in the body, so these states are left out of the data class equals, hashCode and
     * copy; they start empty, not loading and disabled.
     */
    override var phoneValue: String by mutableStateOf("")
    override var isPhoneButtonLoading: Boolean by mutableStateOf(false)
    override var isPhoneButtonEnabled: Boolean by mutableStateOf(false)
}
