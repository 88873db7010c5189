/*
 * Draws one row of a fuel-type list: the name fills the free width, the availability text follows
 * at the end, and a check mark marks the selected row. The whole row is one tap target with no
 * press indication, because clickModified runs with its highlight off. Selection lives with the
 * caller, which passes isSelected in.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.turbo.R

@Composable
fun StationFuelTypesItemContent(item: StationFuelTypesItemModel, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickModified { onClick() }
    ) {
        // The 40 dp end padding keeps the texts clear of the check mark drawn at the end.
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(top = 15.dp, bottom = 15.dp, end = 40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weight(1f), the name gets only the width the end text leaves, since the Row
            // measures unweighted children first.
            Text(
                modifier = Modifier.weight(1f),
                text = item.fuelName,
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start
            )

            // availableText carries its own styles: liters on hand or the price line.
            Text(
                text = item.availableText,
                textAlign = TextAlign.End
            )
        }

        // Unselected rows draw no image but keep the end padding, so the texts don't move when the
        // selection changes.
        if (isSelected)
            Image(painterResource(R.drawable.ic_check), null,
                Modifier.align(Alignment.CenterEnd))
    }
}
