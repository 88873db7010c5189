/*
 * Draws one refuel preset as a tappable rounded pill. The caller supplies a StationPresetModel,
 * whether this preset is selected and a select callback. Selection only changes the colours. The
 * model's text and optional icon sit between fixed 15 dp side paddings.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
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
import io.drarino.common.compose.constants.ConstantsColors

/**
 * This composable keeps no state. The caller owns the selection and must pass the new isSelected
 * after onSelect fires, or the pill's look will not change.
 */
@Composable
fun StationPresetContent(
    model: StationPresetModel,
    isSelected: Boolean,
    onSelect: () -> Unit
) {
    // A selected pill gets a solid white fill, and an unselected one a 20% white fill.
    val backgroundColor = if (isSelected) Color.White else Color.White.copy(alpha = 0.2.toFloat())
    // Text and icon share this colour, so a selected pill shows blue content on white and an
    // unselected one shows white content.
    val color = if (isSelected) ConstantsColors.LIFTED_BLUE else Color.White

    Row(
        modifier = Modifier.height(50.dp)
            .background(backgroundColor, shape = RoundedCornerShape(20.dp))
            .clickModified(true, onClick = { onSelect() }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(modifier = Modifier.width(15.dp))
        Text(
            text = model.text,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
        // An id of zero or below means the model has no icon, so neither the icon nor its 5 dp gap
        // is drawn.
        if (model.iconResId > 0) {
            Spacer(modifier = Modifier.width(5.dp))
            Icon(
                painter = painterResource(model.iconResId),
                tint = color,
                contentDescription = null
            )
        }
        Spacer(modifier = Modifier.width(15.dp))
    }
}
