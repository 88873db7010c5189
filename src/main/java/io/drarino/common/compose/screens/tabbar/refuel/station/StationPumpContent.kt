/*
 * Draws one fuel pump as a round, tappable button whose look depends on two things: whether the
 * pump offers the chosen fuel, and its status string. An available idle pump gets a filled circle
 * with white text. Every other state gets a clear fill with a thin outline. Available pumps that
 * are not inactive show their number, and a ring spinner is added when they are busy. Otherwise
 * the inactive icon is drawn if it has a positive resource id.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.network.entities.GasStationPumpStatus

@Composable
fun StationPumpContent(
    model: StationPumpModel,
    size: Dp,
    onSelect: () -> Unit
) {
    // Both conditions must hold, so an available pump in any non-idle status still gets the
    // outlined look; this flag affects only the colours.
    val idle = model.isAvailable && model.status == GasStationPumpStatus.IDLE.string

    val borderColor = if (idle) Color.Transparent else ConstantsColors.CLOUDY_BLUE_THREE
    val backgroundColor = if (idle) ConstantsColors.LIFTED_BLUE else Color.Transparent
    val textColor = if (idle) Color.White else ConstantsColors.CLOUDY_BLUE_THREE

    Box(
        modifier = Modifier
            .size(size = size)
            .border(width = 1.dp, brush = SolidColor(borderColor), shape = CircleShape)
            .background(color = backgroundColor, shape = CircleShape)
            .clickModified { onSelect() },
        contentAlignment = Alignment.TopStart
    ) {
        when {
            // Any status other than INACTIVE counts here, including unknown strings, so those
            // pumps still show their number.
            model.isAvailable && model.status != GasStationPumpStatus.INACTIVE.string -> {
                // The spinner takes the full button size, so its ring lies over the outline and
                // marks the pump as busy.
                if (model.status != GasStationPumpStatus.IDLE.string) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(size = size),
                        color = ConstantsColors.CLOUDY_BLUE_THREE,
                        strokeWidth = 3.dp
                    )
                }

                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    text = model.number,
                    color = textColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
            // Reached when the pump lacks the fuel or is INACTIVE; an id of zero or below draws
            // nothing, leaving only the circle.
            model.inactiveIconResId > 0 -> {
                Image(
                    modifier = Modifier.align(Alignment.Center),
                    painter = painterResource(id = model.inactiveIconResId),
                    contentDescription = null
                )
            }
        }
    }
}
