/*
 * Shows the coffee onboarding card in a dismissible popup whose height is 625 dp or the available
 * height, whichever is smaller. Closing takes two steps. The first canBeClosed call raises
 * dismissSignal to ask PopupContent to dismiss, and it returns false. When onDismissed runs,
 * isDismissed becomes true, the router goes back, and a TabBarScreen root switches to REFUEL.
 */
package io.drarino.common.compose.common.coffeeOnboarding

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model

class CoffeeOnboardingScreen(
    internal val model: CoffeeOnboardingModel = CoffeeOnboardingModel.create()
) : ScreenInterface() {
    /**
     * Set only in onDismissed, so canBeClosed returns true only after the popup has finished
     * dismissing.
     */
    internal var isDismissed = false

    override fun canBeClosed(): Boolean {
        if (dismissSignal.not()) {
            dismissSignal = true
        }
        return isDismissed
    }

    override val tag: ScreenTag = ScreenTag.COFFEE_ONBOARDING

    /**
     * Compose state, so raising it recomposes content and hands the new signal to PopupContent.
     */
    private var dismissSignal by mutableStateOf(false)

    override val content: @Composable () -> Unit = {
        val maxHeightDesired = 625.dp
        val cardHeight = remember { mutableStateOf(maxHeightDesired) }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Card height is capped by the available screen height
            val realMaxHeight = if (maxHeightDesired > maxHeight) maxHeight else maxHeightDesired
            // Writing only on change avoids rewriting state on every layout. For example, 500 dp
            // available gives 500 dp, and 800 dp gives 625 dp.
            if (cardHeight.value != realMaxHeight) {
                cardHeight.value = realMaxHeight
            }
        }
        PopupContent(
            content = {
                CoffeeOnboardingContent(
                    model = model,
                    height = cardHeight.value
                )
            },
            isDismissible = true,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                (Model.shared.router.rootScreen as? TabBarScreen)?.updateTag(ScreenTag.REFUEL)
            }
        )
    }
}
