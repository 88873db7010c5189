package io.drarino.turbo

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.compose.screens.authCode.AuthCodeScreen
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.feedback.overall.FeedbackOverallScreen
import io.drarino.common.compose.screens.tabbar.profile.ProfileScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.email
import io.drarino.common.model.ModelState
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = createAndroidComposeRule<TurboActivity>()

    private fun l(key: String) = AppHost.localized(key)
    private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = until { shows(text) }
    /** Waits for [condition]; the new user's survey popup (feedback job) may come up at any time and is closed. */
    private fun until(condition: () -> Boolean) = runCatching {
        AppHost.waitFor { if (Model.shared.router.topScreen is FeedbackOverallScreen) Model.shared.router.onBack(); condition() }
    }.getOrElse { dump(); throw it }
    private fun tap(text: String) { waitText(text); rule.onAllNodesWithText(text).onLast().performClick(); AppHost.waitFor { true } }
    private fun dump() = println(rule.onRoot(useUnmergedTree = true).printToString())

    /** Signs in through the phone and code screens and opens the Profile tab; gives the user id. */
    private fun signInToProfile(phone: String): String {
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(phone)
        rule.onNodeWithText(l("auth_sendButton")).performClick()
        AppHost.waitFor { AppHost.backend.lastCode("7$phone") != null && Model.shared.router.topScreen is AuthCodeScreen }
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(AppHost.backend.lastCode("7$phone")!!)
        AppHost.waitFor { Model.shared.state.value == ModelState.LOGGED_IN && Model.shared.router.topScreen is TabBarScreen }
        until { rule.onNodeWithText(l("tabbar_profileTab_title")).performClick(); (Model.shared.router.topScreen as TabBarScreen).selectedTab is ProfileScreen }
        return AppHost.backend.userIdOf("7$phone")!!
    }

    /** Taps a profile menu row, scrolling the menu (a little past it, so the row is whole) first. */
    private fun openItem(key: String) {
        val menu = { rule.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst() }
        until { shows(l(key)) || false.also { menu().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 60f) } } }
        menu().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 60f) }
        tap(l(key))
    }

    @Test fun balanceHeaderAndBalanceScreen() {
        val userId = signInToProfile("9991110001")
        AppHost.backend.addBalance(userId, "ai-95", 20.0)
        Model.shared.userService.updateStorage() // the refresh the app makes after a purchase
        waitText("20 ")
        tap(l("profile_items_myBalance"))
        waitText(l("profile_balance_title"))
        waitText(l("profile_balance_bought"))
        assertEquals(3, rule.onAllNodesWithText("20 ", useUnmergedTree = true).fetchSemanticsNodes().size) // header, total, bought
    }

    @Test fun transactionsAndDetails() {
        val userId = signInToProfile("9991110002")
        AppHost.backend.addBalance(userId, "ai-95", 12.5)
        openItem("profile_items_operationsHistory")
        tap("12.50 ${l("litersSymbol")}")
        waitText(l("profile_correction_title"))
        waitText("AI-95, 12.5 ${l("litersSymbol")}")
    }

    @Test fun emailUpdateChecksTheFormat() {
        signInToProfile("9991110003")
        openItem("profile_items_email")
        val field = rule.onAllNodes(hasSetTextAction()).onLast()
        field.performTextInput("driver@mail")
        AppHost.waitFor { true }
        rule.onNodeWithText(l("profile_email_save")).assertIsNotEnabled()
        field.performTextReplacement("driver3@mail.example")
        AppHost.waitFor { true }
        tap(l("profile_email_save"))
        until { Model.shared.preferences.userIdentities.value.email == "driver3@mail.example" }
        Espresso.pressBack()
        waitText("driver3@mail.example")
    }

    @Test fun voucherGivesLitersAndUnknownCodeShowsError() {
        signInToProfile("9991110004")
        openItem("profile_items_promoCodes")
        val field = rule.onAllNodes(hasSetTextAction()).onLast()
        field.performTextInput("nope1")
        tap(l("profile_promoCodes_button"))
        waitText("Voucher 'NOPE1' does not exist")
        field.performTextReplacement("promo100")
        tap(l("profile_promoCodes_button"))
        waitText(l("replenishAccount_successView_header"))
        Espresso.pressBack()
        until { Model.shared.router.topScreen is TabBarScreen }
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, -500f) }
        waitText("10 ") // the balance header, refreshed by the replenishment screen
    }

    private fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    @Test fun aboutShowsVersionAndOpensPolicy() {
        signInToProfile("9991110006")
        openItem("profile_items_aboutApp")
        waitText("1.5.7")
        val link = l("links_confidentialityPolicy")
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        tap(l("profile_aboutApp_privacyPolicy"))
        assertEquals(link, nextStarted()?.dataString)
    }
}
