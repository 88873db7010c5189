/*
 * Checks where the app lands on launch. With no signed-in user it lands on phone entry. With a
 * user already signed in through Model.shared.authService, before any activity exists, it lands on
 * the tab bar with Refuel selected. Each test launches TurboActivity inside use, so the scenario
 * closes when the block ends.
 */
package io.drarino.turbo

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.refuel.RefuelScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    /**
     * An empty Compose rule attaches to whatever activity a test launches; resetChoreographers
     * runs each time the rule is created.
     */
    @get:Rule val rule = createEmptyComposeRule().also { resetChoreographers() }

    @Test fun startsLoggedOutOnPhoneEntry() {
        ActivityScenario.launch(TurboActivity::class.java).use {
            AppHost.networkUp()
            AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
            rule.onNodeWithText(AppHost.localized("auth_header")).assertExists()
        }
    }

    @Test fun storedUserStartsOnTabBarWithRefuelSelected() {
        // A user signed in before: the app holds its id and token when the activity starts.
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.state.value == ModelState.LOGGED_OUT }
        // The phone is given in + form here. The code is requested and checked straight through
        // authService, without any screen.
        Model.shared.authService.requestProtectedCode("+79990000001")
        AppHost.waitFor { AppHost.backend.lastCode("+79990000001") != null }
        Model.shared.authService.validateProtectedCode(AppHost.backend.lastCode("+79990000001")!!).subscribe()
        AppHost.waitFor { Model.shared.state.value == ModelState.LOGGED_IN }
        assertTrue(Model.shared.preferences.userToken.value.isNotBlank())

        ActivityScenario.launch(TurboActivity::class.java).use {
            AppHost.waitFor { (Model.shared.router.rootScreen as? TabBarScreen)?.selectedTab is RefuelScreen }
        }
    }
}
