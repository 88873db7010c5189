/*
 * Wraps a BalanceReplenishmentModel as a router screen with a white background and dark status-bar
 * content, drawn by BalanceReplenishmentContent.
 */
package io.drarino.common.compose.screens.balanceReplenishment

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

public class BalanceReplenishmentScreen(model: BalanceReplenishmentModel) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.BALANCE_REPLENISHMENT
    override val statusBarDarkContentEnabled: Boolean = true
    override val backgroundBrush: Brush = SolidColor(Color.White)

    init {
        // Runs once for each screen instance, at construction rather than when the content is
        // composed.
        Model.shared.userService.updateStorageUntilChanged()
    }

    override val content: @Composable () -> Unit = {
        BalanceReplenishmentContent(model)
    }

    override fun canBeClosed(): Boolean {
        // Closing pops the router back to its root screen, and the method still returns false.
        Model.shared.router.screenPopToRoot()
        return false
    }
}
