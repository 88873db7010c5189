package io.drarino.turbo

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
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
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.products.ProductsScreen
import io.drarino.common.compose.screens.tabbar.products.orderProcessing.OrderProcessingScreen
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
import io.drarino.common.network.entities.descriptionForProductsOption
import io.drarino.common.network.entities.isCardBinding
import io.drarino.common.network.entities.magnitCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.min

/** The Products tab, its packs, vouchers, payment options and orders from the app's start. */
@RunWith(AndroidJUnit4::class)
class ProductsTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = turboActivityRule()

    @After fun restore() {
        AppHost.backend.approvePayments(false)
        AppHost.backend.failOrders(null)
        stopForeground()
    }

    private fun top(): ScreenInterface? = Model.shared.router.topScreen
    private fun text(key: String) = AppHost.localized(key)
    private fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()
    private fun await(condition: () -> Boolean) = runCatching { rule.await(condition = condition) }
        .getOrElse { println("top: ${top()}\n" + rule.onRoot(useUnmergedTree = true).printToString()); throw it }

    /** Signs in and opens the Products tab with its products loaded; with [card], binds a card first. */
    private fun signInToProducts(phone: String, card: Boolean = false) {
        rule.signIn(phone)
        if (card) bindCard()
        rule.onNodeWithText(text("tabbar_buyTab_title")).performClick()
        await {
            (top() as? TabBarScreen)?.selectedTab is ProductsScreen &&
                Model.shared.productsService.products.value.run { isNotEmpty() && (!card || first().paymentOptions.any { it.isCardBinding }) }
        }
    }

    /** Binds a card as CardAddScreen does (the stand-in binds it when the form is requested). */
    private fun bindCard() =
        Model.shared.userService.requestCardBinding("sberbank", "s", "f").flatMap { Model.shared.userService.getUserCardBindings() }.subscribe({}, {})

    /** The card row of the payment options popup. */
    private fun cardOption() = Model.shared.productsService.products.value.first().paymentOptions.first { it.isCardBinding }.descriptionForProductsOption

    /** Scrolls the tab's vertical or horizontal (promo row) scroll by [by] px, clamped, as a swipe would. */
    private fun scroll(axis: SemanticsPropertyKey<ScrollAxisRange>, by: Float) {
        val node = rule.onNode(SemanticsMatcher.keyIsDefined(axis), useUnmergedTree = true)
        val to = node.fetchSemanticsNode().config[axis].run { min(value() + by, maxValue()) }
        node.performSemanticsAction(SemanticsActions.ScrollBy) { if (axis == SemanticsProperties.VerticalScrollAxisRange) it(0f, by) else it(by, 0f) }
        await { node.fetchSemanticsNode().config[axis].value() == to }
    }

    /**
     * Opens the 50-liter AI-95 pack (52.915 a liter), the last card of the promo row: the tab scrolled to its bottom and
     * the row to its end. The tab's screen merges its nodes (performScrollTo finds no scroll parent there), so the
     * scrolls and the card are found in the unmerged tree.
     */
    private fun openPack() {
        scroll(SemanticsProperties.VerticalScrollAxisRange, 10_000f)
        scroll(SemanticsProperties.HorizontalScrollAxisRange, 10_000f)
        rule.onNode(hasClickAction() and hasAnyChild(hasText("52.915")), useUnmergedTree = true).performClick()
        await { top() is ProductPackScreen }
    }

    /** Taps the card row of the open payment options popup. */
    private fun payByCard() {
        await { top() is ProductOptionsScreen }
        rule.onNodeWithText(cardOption()).performClick()
    }

    @Test fun productsTabSliderFuelSelectAndInfo() {
        signInToProducts("9991000101")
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
        await { top() is ProductSelectScreen }
        rule.onNodeWithText("AI-92").performClick()
        await { top() is TabBarScreen }
        assertEquals("ai-92", Model.shared.preferences.userFuelType.value)
        rule.onNodeWithText("509 ₽").assertExists()

        // The liters badge opens the info screen
        rule.onNode(hasClickAction() and hasText("10")).performScrollTo().performClick()
        await { top() is ProductsInfoScreen }
    }

    @Test fun magnitCardAddAndRemove() {
        signInToProducts("9991000106")
        rule.onNodeWithText(text("magnit_promoSmall_header")).performScrollTo().performClick()
        await { top() is ProductsMagnitScreen }
        rule.onNodeWithText(text("magnit_promoBig_agreement")).performClick()
        await { top() is WebViewScreen }
        back()
        await { top() is ProductsMagnitScreen }

        rule.onNodeWithText(text("magnit_promoBig_button")).performClick()
        await { top() is MagnitCardAddScreen }
        rule.onNode(hasSetTextAction()).performTextInput("1234 5678 9012 3456")
        rule.onNodeWithText(text("magnit_addCard_button")).performClick()
        await { top() is ProductsMagnitScreen && Model.shared.preferences.userIdentities.value.magnitCard == "1234567890123456" }
        rule.onNodeWithText("1234 5678 9012 3456").assertExists()

        rule.onNode(hasClickAction() and hasAnySibling(hasText("1234 5678 9012 3456")), useUnmergedTree = true).performClick()
        await { Model.shared.preferences.userIdentities.value.magnitCard.isEmpty() }
        rule.onNodeWithText(text("magnit_promoBig_button")).assertExists()
    }

    @Test fun packVoucherLowersTheOrderPaidWithTheChosenCard() {
        signInToProducts("9991000102", card = true)
        AppHost.backend.approvePayments(true)
        openPack()
        // 2645.75 ₽ for 50 L: 52.92 ₽ a liter, against 55.70 ₽ (2785 ₽) at the liters product's price
        rule.onNodeWithText("52.92 ${text("fueling_type_price")}", substring = true).assertExists()
        rule.onNodeWithText(String.format(text("addBalance_packDetails_headerWithTotalPriceFromArgs"), "2645.75")).assertExists()
        rule.onNodeWithText("2785 ${text("rublesSymbol")}").assertExists()

        // An unknown code shows the back end's error; PACK10 (10% off) comes back to the pack applied
        rule.onNodeWithText(text("balance_productCount_inputPromoButton")).performClick()
        await { top() is ProductVoucherScreen }
        rule.onNode(hasSetTextAction()).performTextInput("nope")
        rule.onNodeWithText(text("profile_promoCodes_button")).performClick()
        await { rule.onAllNodesWithText("Voucher 'NOPE' does not exist").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("pack10")
        rule.onNodeWithText(text("profile_promoCodes_button")).performClick()
        await { top() is ProductPackScreen }
        rule.onNodeWithText("-10.0%").assertExists()
        rule.onNodeWithText(text("vouchers_text_default")).assertExists()

        // The card chosen in the options popup pays the order, 10% less, which the app polls to executed
        rule.onNodeWithText("Buy the pack").performClick()
        payByCard()
        await { top() is OrderProcessingScreen }
        await { top() is OrderSuccessScreen }
        assertEquals(2645.75 * 0.9, Model.shared.orderService.orderResult.value.result!!.totalAmount!!, 0.01)
    }

    @Test fun litersSetBeforeACardIsBoundStayThroughTheReloadAndAreOrdered() {
        signInToProducts("9991000105")
        AppHost.backend.approvePayments(true)
        // 40 L of AI-95 at 55.70; binding a card reloads the products (a new list, the same liters product)
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3f / 14f) }
        val before = Model.shared.productsService.products.value
        bindCard()
        await { Model.shared.productsService.products.value !== before && Model.shared.productsService.products.value.first().paymentOptions.any { it.isCardBinding } }
        rule.onNodeWithText("2228 ₽").assertExists()
        scroll(SemanticsProperties.VerticalScrollAxisRange, 200f)
        rule.onNodeWithText("Buy 40 L").performClick()
        payByCard()
        await { top() is OrderSuccessScreen }
        assertEquals(2228.0, Model.shared.orderService.orderResult.value.result!!.totalAmount!!, 0.01)
    }

    @Test fun declinedCardOnTheLitersPurchaseEndsOnFailedAcquiring() {
        signInToProducts("9991000103", card = true)
        scroll(SemanticsProperties.VerticalScrollAxisRange, 200f)
        rule.onNodeWithText("Buy 10 L").performClick()
        payByCard()
        await { top()?.javaClass == FailedAcquiringScreen::class.java }
        assertEquals("card-declined", top()!!.params["errorCode"])
    }

    @Test fun paymentFailingAtTheServiceEndsOnFailedService() {
        signInToProducts("9991000104", card = true)
        AppHost.backend.failOrders("payment-unavailable")
        openPack()
        rule.onNodeWithText("Buy the pack").performClick()
        payByCard()
        await { top() is FailedServiceScreen }
        assertEquals("payment-unavailable", top()!!.params["errorCode"])
    }
}
