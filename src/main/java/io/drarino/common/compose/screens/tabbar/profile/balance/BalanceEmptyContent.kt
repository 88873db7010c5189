/*
 * Shows an empty state: a large localized message and, below it, a tappable uppercase link that
 * switches the tab bar to the products tab. Both strings come from the shared Model's localization
 * service during composition. The tap reaches the tab bar through the router's root screen.
 */
package io.drarino.common.compose.screens.tabbar.profile.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model

/**
 * Takes no parameters and reads everything from Model.shared, so callers cannot supply other text
 * or another click target.
 */
@Composable
fun BalanceEmptyContent() {
    // The column's own align(Center) overrides the Box's TopStart alignment, so the content is
    // centred both vertically and horizontally.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val message = Model.shared.localizationService.localizeTextKey("profile_balance_emptyMessage")

            // maxLines of 1 means a long translation is cut off with an ellipsis instead of
            // wrapping.
            Text(
                text = message,
                modifier = Modifier,
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Tapping switches the tab bar to the products tab
            val replenishModifier = Modifier.clickModified {
                (Model.shared.router.rootScreen as? TabBarScreen)
                    ?.updateTag(ScreenTag.PRODUCTS)
            }
            val replenishMessage = Model.shared.localizationService.localizeTextKey("profile_balance_replenishBalance")

            // Only this label is clickable. If the root screen is not a TabBarScreen, the safe
            // cast yields null and the tap does nothing.
            Text(
                text = replenishMessage.uppercase(),
                modifier = replenishModifier,
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

        }

    }

}
