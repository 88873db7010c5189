/*
 * Draws one selectable region row: the whole column, including the divider under the row, is the
 * click target. The selected state is worked out here by comparing ids rather than stored in the
 * model. The caller passes the current selection as compareId along with the tap handler, so a new
 * selection shows only once the list is recomposed with the new compareId.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.turbo.R

/**
 * One region row: its name, the liters held there (blank when none) and a mark on the row whose
 * id equals compareId.
 */
@Composable
internal fun RegionUpdateItem(
    model: RegionUpdateItemModel,
    compareId: String,
    onClick: () -> Unit
) {
    // Plain string equality: with compareId "r7", only a row whose id is "r7" turns blue and shows
    // the mark.
    val isSelected = model.id == compareId

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickModified(onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name the width that the amount and the mark slot leave, and a
            // long name is cut to one line ending in an ellipsis.
            Text(
                text = model.region,
                modifier = Modifier.weight(1f),
                color = if (isSelected) ConstantsColors.LIFTED_BLUE else Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // When amount is blank, both the amount and its 10dp gap are skipped, so the name runs
            // right up to the mark slot.
            if (model.amount.isNotBlank()) {
                Text(
                    text = model.amount,
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(10.dp))
            }
            // The 24dp box is laid out even when the row is not selected, so the name and amount
            // don't shift when the mark appears or disappears.
            Box(modifier = Modifier.size(24.dp)) {
                if (isSelected) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_region_black_mark),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
        Divider(
            color = Color.Black.copy(alpha = 0.1f),
            thickness = 1.dp
        )
    }
}
