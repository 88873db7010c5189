/*
 * Draws a white panel, rounded only at its top corners, that stacks a header, the station name, an
 * optional address, a distance row and a cancel/confirm button pair in one column. All text
 * arrives already localized and formatted in the StationDistantModel, so this composable only lays
 * it out. The two buttons forward taps straight to the onCancel and onConfirm lambdas given by the
 * caller. Vertical gaps come from fixed Spacer heights rather than arrangement spacing, so
 * changing a gap means editing the matching Spacer.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.InfoRow
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Taps reach the caller only through the two lambda parameters; the model supplies the strings and
 * the drawable id shown.
 */
@Composable
fun StationDistantContent(
    model: StationDistantModel,
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    // fillMaxWidth comes before background so the white shape spans the full width; only the top
    // two corners get the 20dp radius, and the bottom corners stay square.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(25.dp))

        // The header is centered, while the station and address lines below are start-aligned.
        Text(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            text = model.headerText,
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            color = Color.Black,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(25.dp))

        Text(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            text = model.stationText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color.Black,
            textAlign = TextAlign.Start
        )

        // isNotBlank skips both the address and its 5dp spacer when the address is empty or only
        // whitespace, so the station name then sits directly above the 15dp gap before the
        // distance row.
        if (model.addressText.isNotBlank()) {
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .fillMaxWidth(),
                text = model.addressText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                color = ConstantsColors.LIFTED_BLUE,
                textAlign = TextAlign.Start
            )
        }

        Spacer(modifier = Modifier.height(15.dp))

        // The two distance strings and the dots drawable id come from the model; how they are
        // arranged inside the row is decided by InfoRow.
        InfoRow(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            leftText = model.distanceLeftText,
            rightText = model.distanceRightText,
            verticalDotsResId = model.dotsResId
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Padding is applied before fillMaxWidth, so maxWidth already excludes the 15dp on each
        // side; for example a 360dp parent gives maxWidth 330dp.
        BoxWithConstraints(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth()
        ) {
            // Two buttons side by side, separated by a 15dp gap
            val buttonWidth = ((maxWidth - 15.dp) / 2f)

            // Aligned to the start edge, with a white fill and a 1dp LIFTED_BLUE outline setting
            // it apart from the confirm button; isEnabled is fixed to true here.
            CustomButton(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(buttonWidth),
                text = model.cancelText,
                isEnabled = true,
                isLoading = false,
                onClick = { onCancel() },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.White,
                    contentColor = ConstantsColors.LIFTED_BLUE,
                    disabledBackgroundColor = Color.White,
                    disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE
                ),
                border = BorderStroke(
                    width = 1.dp,
                    brush = SolidColor(ConstantsColors.LIFTED_BLUE)
                )
            )

            // Aligned to the end edge with the same computed width, e.g. (330 - 15) / 2 = 157.5dp
            // each, which leaves exactly 15dp between the two buttons; it uses CustomButton's
            // default colors and border.
            CustomButton(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(buttonWidth),
                text = model.confirmText,
                onClick = { onConfirm() },
                isEnabled = true,
                isLoading = false
            )
        }

        // Bottom padding below the button row.
        Spacer(modifier = Modifier.height(15.dp))
    }
}
