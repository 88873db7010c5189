/*
 * Drives the confirmation-code step of sign-in by building an AuthCodeModel whose callbacks send
 * cancel, typing and resend actions back to this screen, and rendering it through AuthCodeContent.
 * On creation it starts an SMS listener and subscribes to the resend timer and the requested
 * phone, writing the text they produce into the model. Typed input is cleaned, then validated once
 * four digits are present, and the SMS listener is stopped on destroy.
 */
package io.drarino.common.compose.screens.authCode

import android.telephony.PhoneNumberUtils
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AuthCodeScreen : ScreenInterface() {
    override val tag = ScreenTag.AUTH_CODE

    private val model = AuthCodeModel.create(
        onCodeCancel = { Model.shared.router.onBack() },
        onCodeChanged = { onCodeChanged(it) },
        onCodeRequest = { onCodeRequest() }
    )

    override val statusBarDarkContentEnabled = true
    override val backgroundBrush: Brush = SolidColor(Color.White)

    override val content = @Composable { AuthCodeContent(model) }

    /**
     * Read at each access, so it reflects the phone currently held by the auth service.
     */
    override val params get() = mapOf(
        "phone" to Model.shared.authService.identityRequested.value
    )

    override fun onCreate() {
        super.onCreate()

        Model.shared.smsService.startSmsReceiver { handleSmsCode(it) }

        // Remaining seconds are shown as a duration, so the time zone offset must not apply
        val format = SimpleDateFormat("mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        val localization = Model.shared.localizationService
        disposeBag.add(
            Model.shared.authService.resendTimer.observable
                .distinctUntilChanged()
                .subscribe {
                    // The timer counts seconds, e.g. 75 becomes Date(75000), shown as "01:15"
                    // while the button stays disabled.
                    if (it > 0L) {
                        model.isCodeButtonEnabled = false
                        model.codeResendButton =
                            String.format(
                                localization.localizeTextKey("auth_sendAgainArgs"),
                                format.format(Date(it * 1000))
                            )
                    } else {
                        model.isCodeButtonEnabled = true
                        model.codeResendButton = localization.localizeTextKey("auth_sendAgain").uppercase()
                    }
                }
        )

        disposeBag.add(Model.shared.authService
            .identityRequested
            .observable
            .distinctUntilChanged()
            .subscribe {
                model.codeMessage = String.format(
                    Model.shared.localizationService.localizeTextKey("auth_smsCodeSoonArgs"),
                    PhoneNumberUtils.formatNumber(it,"RU")
                )
            })
    }

    override fun onDestroy() {
        super.onDestroy()

        Model.shared.smsService.stopSmsReceiver()
    }

    private fun onCodeChanged(value: String) {
        // Non-digits are dropped and the rest cut to four, so "1a2b345" becomes "1234".
        val curValue = value.filter { it.isDigit() }.take(4)
        // Returning on an unchanged value avoids sending the same complete code for validation
        // twice.
        if (curValue == model.codeValue) return

        model.codeValue = curValue
        // Any earlier error flag is cleared on each edit, and only a failed validation sets it
        // again.
        model.isCodeError = false
        if (model.codeValue.count() == 4) {
            disposeBag.add(
                Model.shared.authService
                    .validateProtectedCode(model.codeValue)
                    .subscribe {
                        if (it.error != null) model.isCodeError = true
                    }
            )
        }
    }

    private fun onCodeRequest() {
        // The SMS listener is started again before the new code is requested.
        Model.shared.smsService.startSmsReceiver { handleSmsCode(it) }

        Model.shared.authService.resendProtectedCode()
    }

    private fun handleSmsCode(code: String) {
        // An SMS code is stored separately and does not go through onCodeChanged here.
        model.codeFromSms = code
    }
}
