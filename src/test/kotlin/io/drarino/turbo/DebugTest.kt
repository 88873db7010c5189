/*
 * Runs the app as a debug build and checks two things that build adds. The first is network
 * logging under the LoggingInterceptor tag. The second is a DEBUG entry in the profile that forces
 * the model into UNSUPPORTED_VERSION. The system property is set in @BeforeClass, before
 * AppHost.backend is touched and before the rule starts the app.
 */
package io.drarino.turbo

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/** The debug build (system property turbo.debug, set before the app's classes load) and its debug menu. */
@RunWith(AndroidJUnit4::class)
class DebugTest {
    companion object {
        @BeforeClass @JvmStatic fun host() {
            System.setProperty("turbo.debug", "true")
            // Touched only after the property is set, so anything it loads already sees the debug
            // flag.
            AppHost.backend
        }
    }

    @get:Rule val rule = turboActivityRule()

    @After fun restore() = stopForeground()

    @Test fun profileDebugMenuSwitchesTheAppToUnsupportedVersion() {
        rule.signIn("9997000001")
        // the network logging a debug build adds
        assertTrue(ShadowLog.getLogsForTag("LoggingInterceptor").any { it.msg.contains("/localizations") })
        rule.onNodeWithText(AppHost.localized("tabbar_profileTab_title")).performClick()
        rule.onNodeWithText("DEBUG").performClick()
        // This row is the one that switches the model's state, and the change lands after the
        // click, hence the await below.
        rule.onNodeWithText("Приложение устарело").performClick()
        rule.await { Model.shared.state.value == ModelState.UNSUPPORTED_VERSION }
    }
}
