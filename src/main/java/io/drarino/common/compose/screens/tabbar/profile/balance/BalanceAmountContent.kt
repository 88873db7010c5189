/*
 * Draws one profile balance row, with a title on the left and an amount followed by its fuel
 * symbol on the right. The row spans the full width inside the profile side padding. Callers pass
 * already formatted strings and the amount colour, so nothing is computed here.
 */
package io.drarino.common.compose.screens.tabbar.profile.balance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

@Composable
fun BalanceAmountContent (title: String, amount: String, amountColor: Color, fuelSymbol: String) {
    Box (
        modifier = Modifier
            .padding(
                horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET
            )
            .fillMaxWidth(),
    ) {
        // The 20 dp box sets the height of the title's slot and centres it vertically on the left.
        // The text sits centred inside the box and is kept to one line.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .height(20.dp)
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .align(Alignment.Center),
                color = ConstantsColors.CLOUDY_BLUE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
        }
        // Pinned to the right edge. Both texts align by baseline, so the 16 sp amount and the 15
        // sp symbol share one baseline instead of lining up at their tops.
        Row (
            modifier = Modifier
                .align(Alignment.CenterEnd)
        ){
            // The trailing space separates the amount from the symbol; for example, "12.5" and "L"
            // render as "12.5 L".
            Text(
                text = "$amount ",
                modifier = Modifier
                    .alignByBaseline(),
                color = amountColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
            // Uses the same colour as the amount but is 1 sp smaller.
            Text(
                text = fuelSymbol,
                modifier = Modifier
                    .alignByBaseline(),
                color = amountColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
        }
    }
}
