/*
 * Draws one balance entry for the profile header row: the fuel name inside a thin rounded outline,
 * then the amount and the liters symbol side by side, then a trailing gap. Its height comes from
 * the parent, because both the row and the badge fill the available height.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors

/**
 * One balance in the profile header row: the fuel name in an outlined badge, then the available
 * amount with its unit.
 */
@Composable
fun ProfileBalanceItemContent(model: ProfileBalanceItemModel) {
    Row(
        modifier = Modifier.fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The border spans the box's full height, so the badge is as tall as the row; alpha 0.2
        // lightens the LIFTED_BLUE outline.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .border(
                    shape = RoundedCornerShape(8.dp),
                    width = 1.dp,
                    color = ConstantsColors.LIFTED_BLUE.copy(alpha = 0.2f)
                )
        ) {
            Text(
                text = model.fuelName,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 5.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = ConstantsColors.LIFTED_BLUE,
                maxLines = 1
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // The appended space separates the amount from its unit, and baseline alignment lines up
        // the 20 sp amount with the 14 sp unit.
        Text(
            text = model.availableAmountText + " ",
            modifier = Modifier.alignByBaseline(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            color = Color.Black,
            maxLines = 1
        )
        Text(
            text = model.litersSymbol,
            modifier = Modifier.alignByBaseline(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = Color.Black,
            maxLines = 1
        )
        // Each item ends with this gap, so neighbouring items stay 20 dp apart, including after
        // the last one.
        Spacer(modifier = Modifier.width(20.dp))
    }
}
