package io.drarino.turbo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = createAndroidComposeRule<TurboActivity>()

    @Test fun startsLoggedOutOnPhoneEntry() {
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.state.value == ModelState.LOGGED_OUT }
        AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
        println(rule.onRoot(useUnmergedTree = true).printToString())
        rule.onNodeWithText(AppHost.localized("auth_header")).assertExists()
    }
}
