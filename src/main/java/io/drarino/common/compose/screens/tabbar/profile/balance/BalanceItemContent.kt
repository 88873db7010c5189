/*
 * Renders a profile's fuel balance section as a top-aligned column. The column holds the header
 * from BalanceHeaderContent, then a divider inset by the profile side offset, then one
 * BalanceAmountContent row per balance, each followed by a 16 dp gap. The bought row is always
 * shown. The app and partner rows are shown only when their amounts are positive. Titles are
 * looked up through Model.shared.localizationService each time the column is composed.
 */
package io.drarino.common.compose.screens.tabbar.profile.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.common.compose.screens.tabbar.profile.ProfileBalanceItemModel
import io.drarino.common.model.Model

@Composable
fun BalanceItemContent(model: ProfileBalanceItemModel) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier.height(43.dp)
        )

        BalanceHeaderContent(model)

        Spacer(
            modifier = Modifier.height(16.dp)
        )

        Divider(
            modifier = Modifier.padding(
                horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET
            ),
            color = ConstantsColors.VERY_LIGHT_PINK,
            thickness = 1.dp
        )

        Spacer(
            modifier = Modifier.height(16.dp)
        )

        // The bought row stays visible even when it is empty, so its colour carries the state: for
        // example, ownAmount 12.5 renders black, while 0.0 or a negative value renders
        // CLOUDY_BLUE.
        BalanceAmountContent(
            title = Model.shared.localizationService.localizeTextKey("profile_balance_bought"),
            amount = model.ownAmountText,
            amountColor = if (model.ownAmount > 0.0) {
                Color.Black
            } else {
                ConstantsColors.CLOUDY_BLUE
            },
            fuelSymbol = model.litersSymbol
        )

        Spacer(
            modifier = Modifier.height(16.dp)
        )

        // The row and its trailing spacer sit inside the same guard, so an appAmount of 0.0
        // removes both and leaves no extra gap before the partners row.
        if (model.appAmount > 0.0) {
            BalanceAmountContent(
                title = Model.shared.localizationService.localizeTextKey("profile_balance_digitalLiters"),
                amount = model.appAmountText,
                amountColor = if (model.appAmount > 0.0) {
                    Color.Black
                } else {
                    ConstantsColors.CLOUDY_BLUE
                },
                fuelSymbol = model.litersSymbol
            )

            Spacer(
                modifier = Modifier.height(16.dp)
            )
        }

        // Same rule as the app row: a partnersAmount of 0.0 or less hides the row and its spacer,
        // so the column then ends after the last visible row's spacer.
        if (model.partnersAmount > 0.0) {
            BalanceAmountContent(
                title = Model.shared.localizationService.localizeTextKey("liters_infoPopup_partners"),
                amount = model.partnersAmountText,
                amountColor = if (model.partnersAmount > 0.0) {
                    Color.Black
                } else {
                    ConstantsColors.CLOUDY_BLUE
                },
                fuelSymbol = model.litersSymbol
            )

            Spacer(
                modifier = Modifier.height(16.dp)
            )
        }
    }
}
