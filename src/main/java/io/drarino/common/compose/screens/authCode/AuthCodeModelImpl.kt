/*
 * Backs the code-screen model with Compose snapshot state. Labels are localized through the shared
 * Model when an instance is built, and the mutable fields are state holders, so composables that
 * read them recompose on assignment.
 */
package io.drarino.common.compose.screens.authCode

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

/**
 * As a data class, its equals, hashCode and copy use only constructor properties. The state fields
 * below are left out, and a copy starts them at empty strings and false again.
 */
internal data class AuthCodeModelImpl(
    override val codeHeader: String =
        Model.shared.localizationService.localizeTextKey("auth_enterSmsCode"),
    override val codeError: String =
        Model.shared.localizationService.localizeTextKey("auth_codeErrorText"),
    override val codeHelpButton: String =
        Model.shared.localizationService.localizeTextKey("auth_confirmCode_helpButton"),
    override val codeHelpUrl: String =
        Model.shared.localizationService.localizeTextKey("auth_confirmCode_helpUrl"),
    override val codeFromSmsTitle: String =
        Model.shared.localizationService.localizeTextKey("auth_codeFromSms"),
    override val onCodeCancel: () -> Unit,
    override val onCodeChanged: (String) -> Unit,
    override val onCodeRequest: () -> Unit
) : AuthCodeModel {

    override var codeMessage by mutableStateOf("")
    override var codeResendButton by mutableStateOf("")
    override var codeFromSms by mutableStateOf("")
    override var codeValue by mutableStateOf("")
    override var isCodeError by mutableStateOf(false)
    override var isCodeButtonEnabled by mutableStateOf(false)
}
