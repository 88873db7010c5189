package io.drarino.turbo

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.screens.authCode.AuthCodeScreen
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.feedback.overall.FeedbackOverallScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.products.ProductsScreen
import io.drarino.common.compose.screens.tabbar.products.orderSuccess.OrderSuccessScreen
import io.drarino.common.compose.screens.tabbar.products.productOptions.ProductOptionsScreen
import io.drarino.common.compose.screens.tabbar.products.productPack.ProductPackScreen
import io.drarino.common.compose.screens.tabbar.products.productSelect.ProductSelectScreen
import io.drarino.common.compose.screens.tabbar.products.productVoucher.ProductVoucherScreen
import io.drarino.common.compose.screens.tabbar.products.productsInfo.ProductsInfoScreen
import io.drarino.common.compose.screens.tabbar.products.productsMagnit.ProductsMagnitScreen
import io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd.MagnitCardAddScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.entities.descriptionForProductsOption
import io.drarino.common.network.entities.isCardBinding
import io.drarino.common.network.entities.magnitCard
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProductsTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = createAndroidComposeRule<TurboActivity>()

    private fun top(): ScreenInterface? = Model.shared.router.topScreen
    private fun text(key: String) = AppHost.localized(key)

    /**
     * AppHost.waitFor that also moves compose's clock (the popups' slide-out delays run on it) and closes the new
     * user's survey popup (the feedback job), which may come up over any screen once the map has found stations.
     */
    private fun waitFor(condition: () -> Boolean) = runCatching {
        AppHost.waitFor {
            rule.mainClock.advanceTimeBy(50)
            if (top() is FeedbackOverallScreen) back()
            condition()
        }
    }.getOrElse { println("top: ${top()}\n" + rule.onRoot(useUnmergedTree = true).printToString()); throw it }

    /** Signs in through the phone and code screens and opens the Products tab with its products loaded. */
    private fun signInToProducts(phone: String) {
        AppHost.networkUp()
        waitFor { top() is AuthPhoneScreen }
        rule.onNode(hasSetTextAction()).performTextInput(phone)
        rule.onNodeWithText(text("auth_sendButton")).performClick()
        waitFor { top() is AuthCodeScreen && AppHost.backend.lastCode("7$phone") != null }
        rule.onNode(hasSetTextAction() and isFocused()).performTextInput(AppHost.backend.lastCode("7$phone")!!)
        waitFor { Model.shared.state.value == ModelState.LOGGED_IN && top() is TabBarScreen }
        waitFor {
            val tabs = top() as? TabBarScreen
            if (tabs != null && tabs.selectedTab !is ProductsScreen) rule.onNodeWithText(text("tabbar_buyTab_title")).performClick()
            tabs?.selectedTab is ProductsScreen && Model.shared.productsService.products.value.isNotEmpty()
        }
    }

    private fun back() = rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test fun productsTabSliderFuelSelectAndInfo() {
        signInToProducts("9990000101")
        // AI-95 (the default fuel) at 55.70 a liter, the slider at its 10 liters minimum, and the two AI-95 packs
        rule.onNodeWithText("557 ₽").assertExists()
        rule.onNodeWithText("54.586").assertExists()
        rule.onNodeWithText("52.915").assertExists()
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        rule.onNodeWithText("150").assertExists()
        rule.onNodeWithText("8355 ₽").assertExists()

        // The header opens the fuel picker; picking AI-92 reprices the tab (and the slider starts again at 10 L)
        rule.onNodeWithText("AI-95").performClick()
        waitFor { top() is ProductSelectScreen }
        rule.onNodeWithText("AI-92").performClick()
        waitFor { top() is TabBarScreen }
        assertEquals("ai-92", Model.shared.preferences.userFuelType.value)
        rule.onNodeWithText("509 ₽").assertExists()

        // The liters badge opens the info screen
        rule.onNode(hasClickAction() and hasText("10")).performScrollTo().performClick()
        waitFor { top() is ProductsInfoScreen }
    }

    @Test fun magnitCardAddAndRemove() {
        signInToProducts("9990000106")
        rule.onNodeWithText(text("magnit_promoSmall_header")).performScrollTo().performClick()
        waitFor { top() is ProductsMagnitScreen }
        rule.onNodeWithText(text("magnit_promoBig_agreement")).performClick()
        waitFor { top() is WebViewScreen }
        back()
        waitFor { top() is ProductsMagnitScreen }

        rule.onNodeWithText(text("magnit_promoBig_button")).performClick()
        waitFor { top() is MagnitCardAddScreen }
        rule.onNode(hasSetTextAction()).performTextInput("1234 5678 9012 3456")
        rule.onNodeWithText(text("magnit_addCard_button")).performClick()
        waitFor { top() is ProductsMagnitScreen && Model.shared.preferences.userIdentities.value.magnitCard == "1234567890123456" }
        rule.onNodeWithText("1234 5678 9012 3456").assertExists()

        rule.onNode(hasClickAction() and hasAnySibling(hasText("1234 5678 9012 3456")), useUnmergedTree = true).performClick()
        waitFor { Model.shared.preferences.userIdentities.value.magnitCard.isEmpty() }
        rule.onNodeWithText(text("magnit_promoBig_button")).assertExists()
    }
}
