/*
 * Exercises the Profile tab and the screens it opens through the real UI under Robolectric,
 * against AppHost's backend. It covers balance and history, e-mail, vouchers, cards, corporate
 * agreements, the about screen, partner links and the update button. Each test signs in with its
 * own phone number, finds rows by their localized text, and waits with until. When a wait times
 * out, until prints the unmerged semantics tree before failing. Backend switches flipped by a test
 * are reset in restore. Web views and outgoing intents are checked through Robolectric shadows,
 * and receipt and form pages are fetched over HTTP.
 */
package io.drarino.turbo

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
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
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.profile.ProfileScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.email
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
import org.junit.After
import org.robolectric.shadows.ShadowToast
import io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance.AgreementAcceptanceScreen
import io.drarino.common.compose.screens.tabbar.profile.agreementWarning.AgreementWarningScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import io.drarino.common.compose.screens.tabbar.profile.cardAdd.CardAddScreen
import io.drarino.common.network.entities.FuelingInplacePayment
import io.drarino.common.network.entities.FuelingMixedBalanceLiters
import io.drarino.common.network.entities.FuelingMixedDigitalLiters
import io.drarino.common.network.entities.FuelingMixedPaidLiters
import io.drarino.common.network.entities.FuelingMixedPut
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Each test signs in with a different phone number, so balances, cards and acceptances added on
 * the backend belong to that test's user.
 */
@RunWith(AndroidJUnit4::class)
class ProfileTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = turboActivityRule()

    /**
     * Resets corporate cards and payment approval after every test, whether or not the test turned
     * them on, so neither carries over to the next test.
     */
    @After fun restore() {
        AppHost.backend.corporateCards(false)
        AppHost.backend.approvePayments(false)
        stopForeground()
    }

    /**
     * A getter, so each read gives the router's current top screen.
     */
    private val top get() = Model.shared.router.topScreen
    private fun l(key: String) = AppHost.localized(key)
    /**
     * Searches the unmerged tree, so text inside merged rows is still found. The result is true
     * for any number of matches.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = until { shows(text) }
    /**
     * On a timeout it dumps the tree, then rethrows the original failure.
     */
    private fun until(condition: () -> Boolean) = runCatching { rule.await { condition() } }.getOrElse { dump(); throw it }
    /**
     * Waits for the text, clicks its last match, then runs an await whose condition holds at once,
     * so the UI gets a pass to settle after the click.
     */
    private fun tap(text: String) { waitText(text); rule.onAllNodesWithText(text).onLast().performClick(); rule.await { true } }
    private fun dump() = println(rule.onRoot(useUnmergedTree = true).printToString())

    /** Signs in (rule.signIn) and opens the Profile tab; gives the user id. */
    private fun signInToProfile(phone: String): String {
        // rule.signIn gives back the user id, which tests need for backend calls such as
        // addBalance.
        val userId = rule.signIn(phone)
        rule.onNodeWithText(l("tabbar_profileTab_title")).performClick()
        until { (top as? TabBarScreen)?.selectedTab is ProfileScreen }
        return userId
    }

    /** Taps a profile menu row, scrolling the menu (a little past it, so the row is whole) first. */
    private fun openItem(key: String) {
        // The menu is the first node that can both scroll to an index and scroll vertically. It is
        // a lambda, so each use finds the node again after recomposition.
        val menu = { rule.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst() }
        // Each failed check scrolls the menu 60 px and returns false, so until keeps scrolling
        // until the row's text exists. A row that never appears fails when the wait times out.
        until { shows(l(key)) || false.also { menu().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 60f) } } }
        // This extra 60 px scroll runs even when the row was already visible at the first check.
        menu().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 60f) }
        tap(l(key))
    }

    @Test fun balanceHeaderAndBalanceScreen() {
        val userId = signInToProfile("9991110001")
        // The 20 L go straight into the backend, so the app only shows them after the
        // updateStorage call below.
        AppHost.backend.addBalance(userId, "ai-95", 20.0)
        Model.shared.userService.updateStorage() // the refresh the app makes after a purchase
        // Matched as whole text, so a node must read exactly "20 ".
        waitText("20 ")
        tap(l("profile_items_myBalance"))
        waitText(l("profile_balance_title"))
        waitText(l("profile_balance_bought"))
        assertEquals(3, rule.onAllNodesWithText("20 ", useUnmergedTree = true).fetchSemanticsNodes().size) // header, total, bought
    }

    @Config(qualifiers = "w392dp-h850dp")
    @Test fun transactionsAndDetails() {
        val userId = signInToProfile("9991110002")
        AppHost.backend.addBalance(userId, "ai-95", 12.5)
        // 8.81 L at Turbo's pump 1 paid by a bound card, as StationModelImpl asks for it, and polled to completed.
        val fuelings = Model.shared.fuelingService
        // Binding is requested and the bindings are fetched in blocking calls. single() then fails
        // unless the user has exactly one card.
        Model.shared.userService.requestCardBinding("sberbank", "s", "f").blockingFirst()
        val card = Model.shared.userService.getUserCardBindings().blockingFirst().cardBindings!!.single().id
        // Turned on before the fueling is created so its card payment is approved; restore turns
        // it off again.
        AppHost.backend.approvePayments(true)
        // The paid part is 8.81 L at 56.7 a liter: 8.81 × 56.7 = 499.527, which rounds to the
        // 499.53 passed with them. The balance and digital parts are zero.
        val fueling = fuelings.createFuelingMixed(FuelingMixedPut(8.81, "ai-95", "gs_5575_3762", "gs_5575_3762_p1", "msk_mo",
            FuelingInplacePayment(card), FuelingMixedBalanceLiters(0.0), FuelingMixedDigitalLiters(0.0),
            FuelingMixedPaidLiters(8.81, 499.53, 56.7))).blockingFirst().fuelingId
        repeat(2) { fuelings.getFueling(fueling).blockingFirst() }
        openItem("profile_items_operationsHistory")
        // The balance entry shows as "12.50" in the history list but as "12.5" on the detail
        // screen.
        tap("12.50 ${l("litersSymbol")}")
        waitText(l("profile_correction_title"))
        waitText("AI-95, 12.5 ${l("litersSymbol")}")
        // Back must close the correction popup before the fueling's row can be tapped.
        Espresso.pressBack()
        until { !shows(l("profile_correction_title")) }
        // The fueling's receipt opens in the web view, on the stand-in's page of that fueling.
        tap("8.81 ${l("litersSymbol")}")
        // The popup's rows fit a phone's screen, not Robolectric's default 320x470 dp (hence the test's qualifiers).
        tap("Open receipt")
        // Waits both for the screen's URL under the backend's receipts path and for the WebView to
        // be in the view tree.
        until { (top as? WebViewScreen)?.url?.startsWith("${AppHost.backend.url}receipts/") == true && webView() != null }
        val receipt = shadowOf(webView()!!).lastLoadedUrl
        // The WebView loaded exactly the URL the screen holds.
        assertEquals((top as WebViewScreen).url, receipt)
        // The page is fetched over HTTP from the backend, because Robolectric's WebView does not
        // render it.
        val page = URL(receipt).readText()
        // The receipt must carry the liters and total the fueling was created with.
        assertTrue(page, "Liters: 8.81 L" in page && "Total: 499.53 RUB" in page)
    }

    @Test fun emailUpdateChecksTheFormat() {
        signInToProfile("9991110003")
        openItem("profile_items_email")
        // The last node that accepts text input is the e-mail field.
        val field = rule.onAllNodes(hasSetTextAction()).onLast()
        field.performTextInput("driver@mail")
        // Lets the input be processed before the button's enabled state is checked, once for the
        // rejected "driver@mail" and once for the accepted replacement.
        rule.await { true }
        rule.onNodeWithText(l("profile_email_save")).assertIsNotEnabled()
        field.performTextReplacement("driver3@mail.example")
        rule.await { true }
        tap(l("profile_email_save"))
        // Waits for the saved address in preferences, then for the profile to show it after going
        // back.
        until { Model.shared.preferences.userIdentities.value.email == "driver3@mail.example" }
        Espresso.pressBack()
        waitText("driver3@mail.example")
    }

    @Test fun voucherGivesLitersAndUnknownCodeShowsError() {
        signInToProfile("9991110004")
        openItem("profile_items_promoCodes")
        val field = rule.onAllNodes(hasSetTextAction()).onLast()
        // The backend's message shows the code upper-cased, so "nope1" comes back as "NOPE1".
        field.performTextInput("nope1")
        tap(l("profile_promoCodes_button"))
        waitText("Voucher 'NOPE1' does not exist")
        // Replacing the text, rather than appending to it, keeps the failed code from prefixing
        // the new one.
        field.performTextReplacement("promo100")
        tap(l("profile_promoCodes_button"))
        waitText(l("replenishAccount_successView_header"))
        Espresso.pressBack()
        until { Model.shared.router.topScreen is TabBarScreen }
        // Scrolls the profile back up 500 px so the balance header is on screen.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, -500f) }
        waitText("10 ") // the balance header, refreshed by the replenishment screen
    }

    /**
     * Robolectric hands back and removes the next started activity's intent, so each call checks
     * one launch.
     */
    private fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    /** Lets a browser answer [link], as Router.openExternalLink opens only links some activity resolves. */
    private fun browserFor(link: String) = shadowOf(rule.activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })

    @Test fun aboutShowsVersionAndOpensPolicyAndTerms() {
        signInToProfile("9991110006")
        openItem("profile_items_aboutApp")
        waitText("1.5.7")
        // Pairs each about-screen row's label key with the link key it should open. The browser is
        // registered before each tap so the link resolves.
        for ((row, key) in listOf("profile_aboutApp_privacyPolicy" to "links_confidentialityPolicy", "profile_aboutApp_teamsUse" to "links_userAgreement")) {
            browserFor(l(key))
            tap(l(row))
            // A null intent, meaning nothing was started, fails here as a mismatch.
            assertEquals(l(key), nextStarted()?.dataString)
        }
    }

    /** The web view AndroidView put in the activity's view tree, or null. */
    private fun webView(): WebView? {
        // Depth-first search: returns the view itself if it is a WebView, otherwise the first
        // WebView found among its children in order, otherwise null.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(rule.activity.window.decorView)
    }

    /** A card row's text ("Card 1234"). */
    private val cardRow get() = hasText(l("profile_userCards_cardBinding_maskedPanArgs").substringBefore("%"), substring = true)
    /**
     * orEmpty, so a missing list counts as zero cards.
     */
    private val cards get() = Model.shared.preferences.userCardBindings.value.cardBindings.orEmpty()

    /** Cards → add: the e-mail the form needs first, then the acquirer's form, which redirects to the app's success URL. */
    private fun addCardThroughTheForm() {
        openItem("profile_items_cards")
        // The empty-list header confirms the user has no card when the form starts.
        waitText(l("profile_userCards_emptyHeader"))
        tap(l("profile_userCards_addNew"))
        until { top is CardAddScreen }
        // The address is built from the user id, so each test's user gets a distinct e-mail.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("${Model.shared.preferences.userId.value}@mail.example")
        tap(l("profile_email_save"))
        // The form page is whatever URL the WebView has loaded once it appears.
        until { webView()?.let { shadowOf(it).lastLoadedUrl } != null }
        val view = webView()!!
        val form = URL(shadowOf(view).lastLoadedUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, the app's success URL, can be read
        // from the form's response.
        form.instanceFollowRedirects = false
        val success = form.getHeaderField("Location")
        assertTrue(success, success.endsWith("/success"))
        // Calling onPageFinished with the success URL hands the redirect to the app's
        // WebViewClient, which the shadowed WebView would not reach by loading pages.
        shadowOf(view).webViewClient.onPageFinished(view, success)
    }

    @Test fun addCardThroughTheAcquirerForm() {
        signInToProfile("9991110008")
        addCardThroughTheForm()
        // Both the stored bindings and the screen must show the one card.
        until { cards.size == 1 && rule.onAllNodes(cardRow).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun cardBindingsListAndRemove() {
        signInToProfile("9991110007")
        // Binds a card as CardAddScreen does (the stand-in binds it when the form is requested).
        Model.shared.userService.requestCardBinding("sberbank", "s", "f").flatMap { Model.shared.userService.getUserCardBindings() }.subscribe({}, {})
        // The bind runs asynchronously through subscribe, so the stored list is awaited before the
        // screen is opened.
        until { cards.size == 1 }
        openItem("profile_items_cards")
        until { rule.onAllNodes(cardRow).fetchSemanticsNodes().isNotEmpty() }
        val addNew = hasAnyDescendant(hasText(l("profile_userCards_addNew")))
        // The add button also sits beside card rows, so it is excluded. What remains with a click
        // action beside the card text is the remove button.
        rule.onNode(hasClickAction() and hasAnySibling(cardRow) and !addNew, useUnmergedTree = true).performClick() // the row's remove button
        tap(l("profile_userCards_removeConfirm"))
        until { cards.isEmpty() }
        waitText(l("profile_userCards_emptyHeader"))
    }

    /**
     * Null when the user has no corporate-bank-cards record, so the == true and == false checks
     * below also prove that a record was written.
     */
    private fun corporateAcceptance() = Model.shared.preferences.userAcceptances.value.acceptances
        .firstOrNull { it.agreementType == "corporate-bank-cards" }?.accepted

    /** A corporate card: the agreement comes up after the form; back can't close it, declining asks first, cancel keeps it. */
    @Test fun corporateCardAsksForTheAgreement() {
        // Turned on before sign-in, so the card added later comes back as corporate.
        AppHost.backend.corporateCards(true)
        signInToProfile("9991110009")
        addCardThroughTheForm()
        until { top is AgreementAcceptanceScreen }
        Espresso.pressBack()
        // The check right after only confirms that back left the agreement screen on top; it waits
        // for nothing else.
        rule.await { true }
        assertTrue(top is AgreementAcceptanceScreen)
        tap(l("corporate_agreement_reject"))
        until { top is AgreementWarningScreen }
        // Cancelling the warning returns to the agreement without recording anything.
        tap(l("corporate_warning_cancel"))
        until { top is AgreementAcceptanceScreen }
        tap(l("corporate_agreement_confirm"))
        until { top is TabBarScreen && corporateAcceptance() == true }
    }

    @Test fun decliningTheCorporateAgreementPostsTheRefusal() {
        AppHost.backend.corporateCards(true)
        signInToProfile("9991110010")
        addCardThroughTheForm()
        until { top is AgreementAcceptanceScreen }
        tap(l("corporate_agreement_reject"))
        // Confirming in the warning posts the refusal, which shows up as accepted false.
        tap(l("corporate_warning_confirm"))
        until { top is TabBarScreen && corporateAcceptance() == false }
    }

    @Test fun partnerLinkOpensInWebViewAndDialsPhones() {
        rule.signIn("9991110011")
        // This test goes straight to the promo tab, so rule.signIn is used instead of
        // signInToProfile.
        rule.onNodeWithText(l("tabbar_promoTab_title")).performClick()
        val group = "Insurance"
        waitText(group)
        rule.onNode(hasClickAction() and hasAnySibling(hasText(group)), useUnmergedTree = true).performClick() // the partner's banner
        // The WebViewScreen receives the partner link as its "url" param.
        until { (top as? WebViewScreen)?.params?.get("url") == "https://partners.example/osago" && webView() != null }
        val view = webView()!!
        assertEquals("https://partners.example/osago", shadowOf(view).lastLoadedUrl)
        // The client returns true for the tel: link, so the WebView does not load it and a dial
        // intent is started instead.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "tel:+74950000000"))
        val dial = nextStarted()!!
        // Action and number are compared as one pair, so a failure shows both.
        assertEquals(Intent.ACTION_DIAL to "tel:+74950000000", dial.action to dial.dataString)
    }

    /** Play's app-update service isn't there under Robolectric: the update button's request fails and a toast tells it. */
    @Test fun aboutUpdateButtonToastsPlaysFailure() {
        signInToProfile("9991110012")
        openItem("profile_items_aboutApp")
        waitText("1.5.7")
        // Setting the flag shows the update button without running a real update check.
        Model.shared.preferences.updateAvailable.accept(true) // what the start's check sets when Play offers an update
        tap("Check for updates")
        // Polls the latest toast until it reports the install failure.
        until { ShadowToast.getTextOfLatestToast()?.contains("Install Error") == true }
    }
}
