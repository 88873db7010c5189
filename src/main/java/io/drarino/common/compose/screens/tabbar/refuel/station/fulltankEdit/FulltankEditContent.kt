/*
 * Draws the full-tank editor as a white column with rounded top corners, holding a header, the
 * current amount, a slider, a description and a confirm button, with all texts taken from
 * FulltankEditModel. The slider reads model.amountSlider and sends every drag value to
 * model.onSliderChange. What the screen shows after a drag therefore depends on that method
 * updating amountSlider and amountText in a way Compose observes. The button calls the onConfirm
 * lambda passed to this function, not the model's own onConfirm property.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors

/**
 * The Slider gets no valueRange, so it uses Material's default of 0f to 1f, and amountSlider is
 * treated as a fraction of that range. The confirm button is always enabled and never shows
 * loading, so the caller's onConfirm runs on every tap with no guard here.
 */
@Composable
public fun FulltankEditContent(
    model: FulltankEditModel,
    onConfirm: () -> Unit
) {
    // Editor
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Spacer
        Spacer(modifier = Modifier.height(20.dp))

        // Title
        Text(
            text = model.headerText,
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        )

        // Amount
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(69.dp)) {
            // The text is centered inside a box with a fixed 69dp height, so the slider and texts
            // below stay in place whatever height the amount text takes.
            Text(
                text = model.amountText,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(y = 0.dp)
            )
        }
        // Slider
        Slider(
            value = model.amountSlider,
            onValueChange = { model.onSliderChange(it) },
            colors = SliderDefaults.colors(
                thumbColor = ConstantsColors.LIFTED_BLUE,
                disabledThumbColor = ConstantsColors.LIFTED_BLUE,
                activeTrackColor = ConstantsColors.LIFTED_BLUE,
                inactiveTrackColor = Color.Black.copy(alpha = 0.1f)
            ),
            modifier = Modifier
                .padding(horizontal = 13.dp)
                .fillMaxWidth()
                .height(32.dp)
        )

        // Spacer
        Spacer(modifier = Modifier.height(16.dp))

        // Description
        Text(
            text = model.messageText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = ConstantsColors.SHOP_QUANTITY,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(horizontal = 10.dp)
        )

        // Spacer
        Spacer(modifier = Modifier.height(10.dp))

        // Button
        CustomButton(text = model.confirmText,
            modifier = Modifier
                .padding(horizontal = 15.dp),
            isEnabled = true,
            isLoading = false,
            onClick = { onConfirm() }
        )

        // Spacer
        Spacer(modifier = Modifier.height(15.dp))
    }
}
