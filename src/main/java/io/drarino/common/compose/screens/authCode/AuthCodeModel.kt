/*
 * Describes an SMS code screen: read-only localized labels, mutable fields for the message, resend
 * text, entered code and flags, and three callbacks for cancel, code change and request.
 */
package io.drarino.common.compose.screens.authCode

interface AuthCodeModel {
    val codeHeader: String
    val codeError: String
    val codeHelpButton: String
    val codeHelpUrl: String
    val codeFromSmsTitle: String
    var codeMessage: String
    var codeResendButton: String
    var codeFromSms: String
    var codeValue: String
    var isCodeError: Boolean
    var isCodeButtonEnabled: Boolean

    val onCodeCancel: () -> Unit
    val onCodeChanged: (String) -> Unit
    val onCodeRequest: () -> Unit

    companion object {
        /**
         * Builds the internal implementation from the three callbacks alone, so every label takes
         * its default.
         */
        fun create(
            onCodeCancel: () -> Unit,
            onCodeChanged: (String) -> Unit,
            onCodeRequest: () -> Unit
        ): AuthCodeModel = AuthCodeModelImpl(
            onCodeCancel = onCodeCancel,
            onCodeChanged = onCodeChanged,
            onCodeRequest = onCodeRequest
        )
    }
}
