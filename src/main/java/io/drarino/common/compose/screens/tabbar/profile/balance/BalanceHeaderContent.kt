/*
 * Draws a balance header: a rounded, bordered pill holding the fuel name on the left, and the
 * available amount followed by the liters symbol on the right. Both sit inside a full-width box
 * padded by the profile side offset. The composable keeps no state and only reads three text
 * fields from the model.
 */
package io.drarino.common.compose.screens.tabbar.profile.balance

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.common.compose.screens.tabbar.profile.ProfileBalanceItemModel

@Composable
fun BalanceHeaderContent(model: ProfileBalanceItemModel) {
    // Box places each child by its own alignment, so the left pill and the right amount are not
    // measured against each other for width.
    Box(modifier = Modifier
        .padding(
            vertical = 0.dp,
            horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET
        )
        .fillMaxWidth()
    ) {
        // The height is fixed at 30.dp, and the border uses the text colour at 0.2 alpha, so the
        // outline is fainter than the name inside it.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .height(30.dp)
                .border(
                    shape = RoundedCornerShape(8.dp),
                    width = 1.dp,
                    color = ConstantsColors.LIFTED_BLUE.copy(alpha = 0.2f)
                )
        ) {
            // The 5.dp horizontal padding keeps the name off the rounded border, and maxLines = 1
            // keeps it inside the fixed height.
            Text(
                text = model.fuelName,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(vertical = 0.dp, horizontal = 5.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                color = ConstantsColors.LIFTED_BLUE,
                maxLines = 1
            )
        }
        // Both children use alignByBaseline, which sets their vertical position in place of the
        // Top alignment, so the 25.sp amount and the 15.sp symbol share one text baseline.
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The appended space is the only gap between the amount and the symbol, since the Row
            // adds no spacing of its own.
            Text(
                text = model.availableAmountText + " ",
                modifier = Modifier.alignByBaseline(),
                fontSize = 25.sp,
                fontWeight = FontWeight.Medium,
                color = Color.Black,
                maxLines = 1
            )
            Text(
                text = model.litersSymbol,
                modifier = Modifier.alignByBaseline(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                color = Color.Black,
                maxLines = 1
            )
        }
    }
}
