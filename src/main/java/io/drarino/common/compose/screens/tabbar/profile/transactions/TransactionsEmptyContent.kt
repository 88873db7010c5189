/*
 * Draws the empty state of the transactions history as a centred column. It holds a bold title, a
 * one-line explanation and an uppercase action text that switches the tab bar to the products tab.
 * All three strings are fetched from the shared localization service on each composition. The
 * action does something only when the router's root screen is a TabBarScreen.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model

@Composable
fun TransactionsEmptyContent() {
    // The full-size Box gives the Column room to be centred vertically; without it,
    // align(Alignment.Center) would have no free space to place the column in.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each text is limited to one line with an ellipsis, so a long translation is cut off
            // rather than wrapped.
            Text(
                modifier = Modifier,
                text = Model.shared.localizationService.localizeTextKey("profile_operationsHistory_empty_title"),
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The two 12 dp spacers keep an even gap between the title, the info text and the
            // action.
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                modifier = Modifier,
                text = Model.shared.localizationService.localizeTextKey("profile_operationsHistory_empty_info"),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = Color.Black,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The bold LIFTED_BLUE colour makes this text read as a link, and clickModified
            // attaches the tap handler.
            Text(
                modifier = Modifier
                    .clickModified {
                        // Switch the tab bar to the products tab
                        val rootScreen = Model.shared.router.rootScreen
                        // If the root is any other screen type, the tap does nothing.
                        if (rootScreen is TabBarScreen) {
                            rootScreen.updateTag(ScreenTag.PRODUCTS)
                        }
                    },
                text = Model.shared.localizationService.localizeTextKey("profile_operationsHistory_empty_buyFuel").uppercase(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = ConstantsColors.LIFTED_BLUE,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
