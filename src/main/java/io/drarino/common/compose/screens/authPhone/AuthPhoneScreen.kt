/*
 * A phone entry screen whose model callbacks lead back to its own handlers: typing updates the
 * value and the button state, and submitting requests a code and then opens the code screen.
 */
package io.drarino.common.compose.screens.authPhone

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.authCode.AuthCodeScreen
import io.drarino.common.model.Model
import io.drarino.common.services.auth.AuthPrefix

class AuthPhoneScreen : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.AUTH_PHONE

    private val model: AuthPhoneModel = AuthPhoneModel.create(
        "",
        onPhoneChanged = ::onPhoneChanged,
        onPhoneSubmit = ::onPhoneSubmit
    )

    override val statusBarDarkContentEnabled: Boolean = true

    override val backgroundBrush: Brush = SolidColor(Color.White)

    override val content: @Composable () -> Unit = { AuthPhoneContent(model = model) }

    private fun onPhoneChanged(phone: String) {
        model.phoneValue = phone
        // Enabled only for ten characters starting with 9 while not loading, e.g. "9123456789"
        // becomes "79123456789", length 11, so it turns on; "8123456789" stays off.
        model.isPhoneButtonEnabled =
            ("7${phone}").length == 11 && !model.isPhoneButtonLoading && phone.startsWith(
                "9",
                ignoreCase = true
            )
    }

    private fun onPhoneSubmit() {
        // The identity is the phone prefix, then 7, then the stored ten characters; the code
        // screen is pushed as soon as this call returns.
        Model.shared.authService.requestProtectedCode(
            identity = "${AuthPrefix.AUTH_PHONE_PREFIX.string}7${model.phoneValue}"
        )
        Model.shared.router.screenPush(screen = AuthCodeScreen())
    }
}
