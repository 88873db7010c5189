package io.drarino.turbo

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import androidx.test.core.app.ApplicationProvider
import io.drarino.common.compose.common.coffeeOnboarding.CoffeeOnboardingScreen
import io.drarino.common.compose.screens.authCode.AuthCodeScreen
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.refuel.refuelTop.RefuelTopState
import io.drarino.common.model.Model
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedChoreographer
import stubs.backend.BackendServer

/**
 * The host's part in tests: the back-end stand-in on 127.0.0.1 with the app pointed at it (before TurboApplication
 * is created, so call [backend] from a @BeforeClass), and the device's network coming up.
 */
object AppHost {
    val backend: BackendServer by lazy {
        BackendServer().also {
            it.start()
            System.setProperty("turbo.api.url", it.url)
        }
    }

    fun networkUp() {
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val shadow = shadowOf(manager)
        shadow.networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
    }

    fun localized(key: String): String = Model.shared.localizationService.localizeTextKey(key)

    /** Runs the main looper (its clock 50 ms a step) while the app's background threads work, until [condition]. */
    fun waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}

/** AppHost.waitFor that also runs Compose's frames (the rule's clock): screens compose, the map view gets its size. */
fun ComposeTestRule.await(timeout: Long = 20_000, condition: () -> Boolean) =
    AppHost.waitFor(timeout) { mainClock.advanceTimeBy(50); condition() }

/**
 * The app's foreground: Robolectric installs no manifest content providers, so ProcessLifecycleOwner moves only when a
 * test moves it (ON_RESUME after sign-in, ON_STOP in @After).
 */
val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

fun stopForeground() {
    if (processLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
}

/**
 * Signs in as a user does (phone screen, the code the stand-in sent, tab bar, closing the coffee onboarding), brings the app to the foreground and
 * waits for the map's stations. [phone] is ten digits after +7; returns the user's id at the stand-in.
 */
fun ComposeTestRule.signIn(phone: String): String {
    val top = { Model.shared.router.topScreen }
    AppHost.networkUp()
    await { top() is AuthPhoneScreen }
    onNode(hasSetTextAction()).performTextInput(phone)
    onNodeWithText(AppHost.localized("auth_sendButton")).performClick()
    await { top() is AuthCodeScreen && AppHost.backend.lastCode("7$phone") != null }
    onAllNodes(hasSetTextAction()).onLast().performTextInput(AppHost.backend.lastCode("7$phone")!!)
    closeCoffeeOnboarding()
    processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    await { top() is TabBarScreen && Model.shared.mapService.topModel.state == RefuelTopState.STATIONS }
    return AppHost.backend.userIdOf("7$phone")!!
}

/** Closes, as a user does, the coffee onboarding that the tab bar shows when it first comes up after a sign-in. */
fun ComposeTestRule.closeCoffeeOnboarding() {
    await(30_000) { Model.shared.router.rootScreen is TabBarScreen && Model.shared.router.topScreen is CoffeeOnboardingScreen }
    onNodeWithText("Got it").performClick()
}

/**
 * The compose rule on TurboActivity, for every test. The app's background threads outlive a test in the same JVM and
 * write Compose state; Robolectric clears the main looper between tests, and when it drops the message Compose's UI
 * dispatcher had just posted, the dispatcher stays marked as scheduled and never runs again: Compose never gets idle
 * in any later test. Running that dispatch here, before the rule waits for idle, brings it back. The main thread's
 * Choreographer can stick the same way (a frame a background thread scheduled between Robolectric's reset of it and the
 * clearing of the looper): the new activity's window is then never laid out. Resetting it again first brings it back.
 */
fun turboActivityRule() = createAndroidComposeRule<TurboActivity>().also {
    resetChoreographers()
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    val dispatch = main.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main)
    (dispatch as Choreographer.FrameCallback).doFrame(System.nanoTime())
}

/** Robolectric's own reset of the Choreographers, again before an activity starts (see turboActivityRule). */
fun resetChoreographers() {
    ShadowPausedChoreographer::class.java.getDeclaredMethod("resetChoreographers").apply { isAccessible = true }.invoke(null)
}
