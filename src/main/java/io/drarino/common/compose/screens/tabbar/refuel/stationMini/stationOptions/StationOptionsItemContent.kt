/*
 * Draws one tappable payment option row, with the description on the left and, on the right, an
 * optional option icon plus a checkmark when the row is selected; tapping anywhere on the
 * full-width box calls onSelect.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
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
fun StationOptionsItemContent(model: StationOptionsItemModel, isSelected: Boolean, onSelect: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickModified { onSelect() }
    ) {
        // The 40 dp end padding keeps long descriptions from running under the icon and checkmark
        // drawn at the right edge.
        Text(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 15.dp, bottom = 15.dp, end = 40.dp),
            text = model.description,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Start
        )

        // Zero or negative ids are treated as no icon, so painterResource is never called with
        // them.
        if (model.iconResId > 0)
            // The 30 dp end padding places the icon left of the checkmark instead of under it.
            Image(painterResource(model.iconResId), null,
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 30.dp))

        if (isSelected)
            Image(painterResource(R.drawable.ic_check), null,
                Modifier.align(Alignment.CenterEnd))
    }
}
