/*
 * Shows the balance under the blue navigation bar. The body is either an empty placeholder or a
 * lazy list of rows built from the shared ProfileBalanceModel, and the back press goes straight to
 * the router.
 */
package io.drarino.common.compose.screens.tabbar.profile.balance

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.profile.ProfileBalanceModel
import io.drarino.common.model.Model

/**
 * The balance per fuel type. It shares the profile's balance model, so it follows storage updates
 * while it is shown.
 */
class BalanceScreen(private val balance: ProfileBalanceModel) : ScreenInterface() {
    override val tag = ScreenTag.BALANCE

    /**
     * The title is localized once, when the screen object is built, so a language change while the
     * screen is open doesn't update it.
     */
    private val title = Model.shared.localizationService.localizeTextKey("profile_balance_title")

    override val content: @Composable () -> Unit = {
        NavigationBlueContent(
            title = title,
            content = {
                if (balance.models.isEmpty()) {
                    // An empty models list shows the placeholder instead of an empty LazyColumn.
                    BalanceEmptyContent()
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // items() keys rows by position, so when the list changes, rows are
                        // rebound in order rather than matched by identity.
                        items(balance.models) { model ->
                            BalanceItemContent(model)
                        }
                    }
                }
            },
            onBack = { Model.shared.router.onBack() }
        )
    }
}
