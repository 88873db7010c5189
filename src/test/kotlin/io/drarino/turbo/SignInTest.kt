/*
 * Drives sign-in end to end through the Compose UI: phone entry, code entry, codes from SMS
 * broadcasts, PIN creation, PIN on return, and log-out. Codes are read from AppHost.backend under
 * the phone with a 7 in front, and results are checked in Model.shared's router, state and
 * preferences. requestCode installs clock as RxJava's computation scheduler so the resend
 * countdown moves only when a test advances it. enterCode, or restore after each test, takes the
 * clock out again. Each test uses its own phone number.
 */
package io.drarino.turbo

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.authCode.AuthCodeScreen
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SignInTest {
    companion object {
        /**
         * Reads AppHost.backend once before any test of the class, only for the effect of that
         * access; the value is discarded.
         */
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    /**
     * Used both as the Compose test rule (node lookups, waitForIdle) and, through
     * activityRule.scenario, to move the activity between lifecycle states in returnWithPin.
     */
    @get:Rule val rule = turboActivityRule()

    /**
     * Virtual time: while installed, computation-scheduler timers advance only through
     * advanceTimeBy, which is how the countdown is checked at 02:00, 01:59 and after 120 seconds.
     */
    private val clock = TestScheduler()
    private fun text(key: String) = rule.onNodeWithText(AppHost.localized(key))
    /**
     * The last text-input node is taken as the code or PIN field; requestCode uses the first such
     * node for the phone.
     */
    private fun codeField() = rule.onAllNodes(hasSetTextAction()).onLast()
    /**
     * Both checks give false when the router has no such screen, since a null tag never equals the
     * non-null argument.
     */
    private fun isRoot(tag: ScreenTag) = Model.shared.router.rootScreen?.tag == tag
    private fun isTop(tag: ScreenTag) = Model.shared.router.topScreen?.tag == tag

    @After fun restore() {
        // Runs even after a failed test, so the next test never starts with clock installed.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        stopForeground()
    }

    /** Start, type the phone on AuthPhoneScreen and ask for the code; the resend timer runs on [clock]. */
    private fun requestCode(phone: String) {
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
        // Installed after the phone screen is up but before the send tap, so the countdown that
        // tap starts runs on clock and still reads 02:00 when the tests first look.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Digits go in without a country code; the app shows them with +7.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(phone)
        text("auth_sendButton").performClick()
        // Waits for both the code screen and a stored code, so callers can read lastCode right
        // away.
        AppHost.waitFor { Model.shared.router.topScreen is AuthCodeScreen && AppHost.backend.lastCode("7$phone") != null }
        rule.waitForIdle()
    }

    private fun enterCode(phone: String) {
        // The real scheduler is put back first, so computation-scheduler work after the code is
        // typed does not depend on clock being advanced.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        // Only the code is typed, with no button tapped. The !! fails the test if no code was
        // stored.
        codeField().performTextInput(AppHost.backend.lastCode("7$phone")!!)
        rule.await { isRoot(ScreenTag.TABBAR) }
    }

    private fun sms(status: Int, message: String? = null) {
        val intent = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
        ApplicationProvider.getApplicationContext<Application>().sendBroadcast(intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        // The always-true condition makes this a pass through waitFor rather than a wait on any
        // state, giving the app a turn to handle the broadcast.
        AppHost.waitFor { true }
    }

    /** Opens the Profile tab and taps its row showing [label]. */
    private fun tapProfileRow(label: String) {
        text("tabbar_profileTab_title").performClick()
        // Finds the vertically scrolling list and scrolls until a node with label exists, since
        // the row may start off screen.
        rule.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText(label))
        rule.onNodeWithText(label).performClick()
    }

    @Test fun phoneEntryRefusesShortOrNonMobileNumberAndRequestsCode() {
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
        val phone = rule.onAllNodes(hasSetTextAction()).onFirst()
        // With the field empty, the send button starts disabled.
        text("auth_sendButton").assertIsNotEnabled()
        phone.performTextInput("99910")
        text("auth_sendButton").assertIsNotEnabled()
        phone.performTextClearance()
        // Ten digits are refused when they start with 8, while the same length starting with 9 is
        // accepted below.
        phone.performTextInput("8991000001")
        text("auth_sendButton").assertIsNotEnabled()
        phone.performTextClearance()
        phone.performTextInput("9991000001")
        rule.onNodeWithText("+7 999 100-00-01").assertExists()
        text("auth_sendButton").assertIsEnabled().performClick()
        AppHost.waitFor { Model.shared.router.topScreen is AuthCodeScreen }
        AppHost.waitFor { AppHost.backend.lastCode("79991000001") != null }
    }

    @Test fun rightCodeRegistersStoresTokenAndSignsIn() {
        // Collects states from subscription on; distinct() below drops repeats, so only the order
        // of first appearances is checked.
        val states = mutableListOf<ModelState>()
        requestCode("9991000002")
        rule.onNodeWithText(String.format(AppHost.localized("auth_sendAgainArgs"), "02:00")).assertExists()
        // One virtual second later the label must read 01:59.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        AppHost.waitFor { true }
        rule.onNodeWithText(String.format(AppHost.localized("auth_sendAgainArgs"), "01:59")).assertExists()
        Model.shared.state.observable.subscribe { states += it }
        enterCode("9991000002")
        assertEquals(AppHost.backend.userIdOf("79991000002"), Model.shared.preferences.userId.value)
        // The stored token must carry the prefix the backend puts on every token it issues.
        assertTrue(Model.shared.preferences.userToken.value.startsWith("stand-in."))
        assertEquals(listOf(ModelState.LOGGED_OUT, ModelState.START_UP, ModelState.LOGGED_IN), states.distinct())
        // The first sign-in shows the coffee onboarding once; closing it leaves the Refuel tab
        rule.await { isTop(ScreenTag.COFFEE_ONBOARDING) }
        rule.onNodeWithText("Got it").performClick()
        rule.await { isTop(ScreenTag.TABBAR) }
        // The cast fails the test if the root is not a TabBarScreen.
        assertEquals(ScreenTag.REFUEL, (Model.shared.router.rootScreen as TabBarScreen).selectedTab?.tag)
    }

    @Test fun wrongCodeShowsErrorAndResendAfterTimerGivesAWorkingCode() {
        requestCode("9991000003")
        val code = AppHost.backend.lastCode("79991000003")!!
        // Each digit becomes the next one mod 10, so 4095 becomes 5106. The guess has the same
        // length and differs in every position.
        codeField().performTextInput(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        // fetchSemanticsNodes returns an empty list instead of failing when nothing matches, so it
        // can be polled.
        AppHost.waitFor { rule.onAllNodes(hasText(AppHost.localized("auth_codeErrorText"))).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(ModelState.LOGGED_OUT, Model.shared.state.value)
        rule.onNodeWithText(AppHost.localized("auth_sendAgain").uppercase()).assertDoesNotExist()
        // 120 seconds is the whole 02:00 countdown, after which the upper-cased resend button
        // appears.
        clock.advanceTimeBy(120, TimeUnit.SECONDS)
        AppHost.waitFor { true }
        rule.onNodeWithText(AppHost.localized("auth_sendAgain").uppercase()).assertIsEnabled().performClick()
        // the stand-in keeps one String per code: a new instance means a new code was sent (even one equal in value)
        AppHost.waitFor { AppHost.backend.lastCode("79991000003") !== code }
        // The new request restarts the countdown at 02:00, shown as a label that is not enabled.
        rule.onNodeWithText(String.format(AppHost.localized("auth_sendAgainArgs"), "02:00")).assertIsNotEnabled()
        // The wrong code is cleared so enterCode types the new code into an empty field.
        codeField().performTextClearance()
        enterCode("9991000003")
    }

    @Test fun smsCodeIsOfferedAndSignsIn() {
        requestCode("9991000004")
        val code = AppHost.backend.lastCode("79991000004")!!
        sms(CommonStatusCodes.SUCCESS, "<#> Turbo: your code $code")
        // Reset here because the code is tapped, not typed through enterCode.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        // Tapping the offered code signs in with no typing.
        rule.onNodeWithText(code).performClick()
        AppHost.waitFor { isRoot(ScreenTag.TABBAR) }
        assertEquals(AppHost.backend.userIdOf("79991000004"), Model.shared.preferences.userId.value)
    }

    @Test fun smsWithoutFourDigitsOrAfterTimeoutIsIgnored() {
        requestCode("9991000005")
        // Two digits, and then no text at all, must both be ignored.
        sms(CommonStatusCodes.SUCCESS, "Code 12")
        sms(CommonStatusCodes.SUCCESS, null)
        rule.onNodeWithText("12").assertDoesNotExist()
        // After a TIMEOUT status, even a later message with four digits must not be offered.
        sms(CommonStatusCodes.TIMEOUT)
        sms(CommonStatusCodes.SUCCESS, "Code 4321")
        rule.onNodeWithText("4321").assertDoesNotExist()
    }

    @Test fun pinCreatedFromProfileRefusesMismatchedConfirmation() {
        rule.signIn("9991000006")
        tapProfileRow("PIN code")
        rule.await { isTop(ScreenTag.PIN_CREATE) }
        codeField().performTextInput("1234")
        rule.onNodeWithText("Continue").performClick()
        // The confirmation step is detected by the top screen gaining a child.
        rule.await { Model.shared.router.topScreen?.childList?.isNotEmpty() == true }
        codeField().performTextInput("1235")
        // A mismatched 1235 must leave userPin empty.
        rule.await { true }
        assertEquals("", Model.shared.preferences.userPin.value)
        codeField().performTextClearance()
        // The matching 1234 saves the PIN and returns to the tab bar without another tap.
        codeField().performTextInput("1234")
        rule.await { isTop(ScreenTag.TABBAR) }
        assertEquals("1234", Model.shared.preferences.userPin.value)
    }

    /** Signs in with a PIN set, leaves the app for longer than the inactive time and comes back. */
    private fun returnWithPin(phone: String) {
        rule.signIn(phone)
        // The PIN is written to preferences directly, not through the PIN screens.
        Model.shared.preferences.userPin.value = "2468"
        // CREATED stops the activity; the wait below needs pinTimer to have become positive.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.await { Model.shared.preferences.pinTimer > 0 }
        // Moves pinTimer back by the inactive time plus one second in milliseconds. With 60
        // seconds it moves back 61000 ms, so on resume more than the allowed time has passed.
        Model.shared.preferences.pinTimer -= (Model.shared.preferences.defaultShowPinForInactiveTimeSeconds + 1) * 1000L
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.await { isRoot(ScreenTag.PIN_AUTH) && isTop(ScreenTag.PIN_AUTH) }
    }

    @Test fun pinOnReturnRefusesWrongPinAndLetsTheRightOneIn() {
        returnWithPin("9991000007")
        // 2469 is one off the 2468 set in returnWithPin, so the PIN screen must stay root.
        codeField().performTextInput("2469")
        rule.await { true }
        assertTrue(isRoot(ScreenTag.PIN_AUTH))
        codeField().performTextClearance()
        codeField().performTextInput("2468")
        rule.await { isRoot(ScreenTag.TABBAR) }
        // the tab bar comes up again without the onboarding that the sign-in closed
        assertTrue(isTop(ScreenTag.TABBAR))
    }

    @Test fun pinScreenLogsOut() {
        returnWithPin("9991000008")
        text("pinCode_auth_button").performClick()
        rule.await { Model.shared.router.rootScreen is AuthPhoneScreen }
        // Leaving from the PIN screen clears both PIN and token.
        assertEquals("", Model.shared.preferences.userPin.value)
        assertEquals("", Model.shared.preferences.userToken.value)
    }

    @Test fun logOutFromProfileAsksToConfirm() {
        rule.signIn("9990700001")
        // The same localized text labels the profile row (upper-cased) and the confirm button (as
        // is).
        val logOut = AppHost.localized("buttons_exitButton")
        tapProfileRow(logOut.uppercase())
        rule.await { isTop(ScreenTag.CONFIRM) }
        text("cancel").performClick()
        rule.await { isTop(ScreenTag.TABBAR) }
        // Cancelling keeps the user signed in with the same id.
        assertEquals(AppHost.backend.userIdOf("79990700001"), Model.shared.preferences.userId.value)
        // After cancelling, the row is still on screen, so it is tapped without scrolling again.
        rule.onNodeWithText(logOut.uppercase()).performClick()
        rule.await { isTop(ScreenTag.CONFIRM) }
        rule.onNodeWithText(logOut).performClick()
        rule.await { Model.shared.router.rootScreen is AuthPhoneScreen }
        assertEquals("", Model.shared.preferences.userId.value)
        assertEquals("", Model.shared.preferences.userToken.value)
    }
}
