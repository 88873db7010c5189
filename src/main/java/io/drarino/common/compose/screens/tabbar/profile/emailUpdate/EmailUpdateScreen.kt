/*
 * Holds the state and actions of a screen where the user changes their account email. onCreate
 * fills the field from the stored user identities. Each edit goes through emailValidate, which
 * enables saving only for a valid address that differs from the stored one (ignoring case) and
 * clears any shown error. emailSave locks input, calls the user service, and on the reply unlocks
 * input and shows the returned message as an error when there is one. The flags are Compose state,
 * so the content recomposes whenever they change.
 */
package io.drarino.common.compose.screens.tabbar.profile.emailUpdate

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import io.drarino.common.compose.helpers.isEmailValid
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.common.network.entities.email

class EmailUpdateScreen : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.EMAIL_UPDATE
    private var title: String = Model.shared.localizationService.localizeTextKey("profile_items_email")
    /**
     * Compose-observed state that starts empty until onCreate copies the stored email into it.
     */
    internal var email: String by mutableStateOf("")
    var emailHeader: String = Model.shared.localizationService.localizeTextKey("profile_email_header")
    var emailHint: String = Model.shared.localizationService.localizeTextKey("profile_email_yourEmail")
    var emailPlaceholder: String = Model.shared.localizationService.localizeTextKey("profile_email_inputEmail")
    var emailSave: String = Model.shared.localizationService.localizeTextKey("profile_email_save")
    internal var isInputEnabled: Boolean by mutableStateOf(true)
        private set
    internal var isSaveEnabled: Boolean by mutableStateOf(false)
        private set
    internal var isSaveProcessing: Boolean by mutableStateOf(false)
        private set
    internal var isErrorVisible: Boolean by mutableStateOf(false)
        private set
    internal var errorMessage: String by mutableStateOf("")
        private set

    /**
     * Worked example: a 300dp keyboard inset with a 48dp navigation bar gives 300 − 48 − 50 =
     * 202dp of padding, while with the keyboard closed the result clamps to 0.
     */
    override val content: @Composable () -> Unit = {
        val imeBottom = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
        val navigationBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Keyboard height above the navigation bar, reduced by 50dp and never negative
        val bottomPadding = max(0.dp, imeBottom - navigationBottom - 50.dp)

        NavigationBlueContent(title, content = { EmailUpdateContent(bottomPadding, this) }, onBack = EmailUpdateBack)
    }

    override fun onCreate() {
        super.onCreate()
        email = Model.shared.preferences.userIdentities.value.email
    }

    internal fun emailValidate() {
        val currentEmail = Model.shared.preferences.userIdentities.value.email

        isSaveEnabled = !email.equals(currentEmail, ignoreCase = true) && email.isEmailValid()

        isErrorVisible = false
        errorMessage = ""
    }

    internal fun emailSave() {
        // Turning save off here stops a second tap from sending a duplicate request while this one
        // is running.
        isInputEnabled = false
        isSaveEnabled = false
        isSaveProcessing = true

        disposeBag.add(Model.shared.userService.setEmail(value = email)
            .subscribe {
                // isSaveEnabled stays false after the reply, so saving again needs another edit to
                // rerun emailValidate.
                isInputEnabled = true
                isSaveProcessing = false

                // A non-null message is treated as a failure and shown as the error text; a null
                // message leaves the error hidden.
                if (it.message != null) {
                    isErrorVisible = true
                    errorMessage = it.message as String
                }
            })
    }
}
