/*
 * Draws the top block of the station refuel screen from a StationModel: a tappable liters field, a
 * slider, a price field that can be hidden, and a warning line with an inline icon. Taps and
 * slider moves go straight to the model's callbacks. The composable keeps no state of its own
 * apart from an animated alpha derived from model.showHint. What it shows changes only when the
 * model's values change and trigger recomposition.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.network.entities.UserSettingsRefuelPresetUnit
import io.drarino.common.network.entities.isBalance

@Composable
fun StationTopContent(
    modifier: Modifier,
    model: StationModel
) {
    // Fades the field highlights in or out over 1000 ms whenever showHint flips. Both boxes read
    // this one value, so they always fade together. On first composition the value starts at the
    // target, so nothing fades in.
    val hintAlpha by animateFloatAsState(
        targetValue = if (model.showHint) 1f else 0f,
        animationSpec = TweenSpec(1000),
        label = ""
    )

    Column(
        modifier = modifier
            .padding(horizontal = 15.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(7.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(69.dp)
                .clickModified {
                    // A tap anywhere in the 69 dp box asks the model to start editing the amount
                    // in liters.
                    model.onCustomEdit(UserSettingsRefuelPresetUnit.LITERS)
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The highlight is declared before the text, so it is drawn underneath it. At alpha 0
            // it is invisible but still fills the box.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = ConstantsColors.LIFTED_HINT.copy(alpha = hintAlpha),
                        shape = RoundedCornerShape(20.dp)
                    )
                    .clip(RoundedCornerShape(20.dp))
            )
            // maxLines = 1 keeps long text from spilling out of the fixed 69 dp height.
            Text(
                text = model.annotatedLiters,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            // The edit icon is drawn only for a positive resource id. A value of 0 skips it, so
            // painterResource is never called with that id.
            if (model.editIconResId > 0) {
                Image(
                    painter = painterResource(model.editIconResId),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 19.dp)
                        .align(Alignment.CenterEnd)
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The slider is fully driven by the model. It shows model.sliderValue and reports moves
        // through onSliderChange, so the thumb moves only if the model updates sliderValue. No
        // valueRange is passed, so the Material default of 0f to 1f applies.
        Slider(
            value = model.sliderValue,
            onValueChange = {
                model.onSliderChange(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                disabledThumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.Black.copy(alpha = 0.1f)
            )
        )
        // The price field is left out entirely when the payment option is balance. Otherwise it
        // mirrors the liters box but opens editing in RUBLES.
        if (!model.paymentOption.isBalance) {
            Spacer(modifier = Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(69.dp)
                    .clickModified {
                        model.onCustomEdit(UserSettingsRefuelPresetUnit.RUBLES)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = ConstantsColors.LIFTED_HINT.copy(alpha = hintAlpha),
                            shape = RoundedCornerShape(20.dp)
                        )
                        .clip(RoundedCornerShape(20.dp))
                )
                Text(
                    text = model.annotatedPrice,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                if (model.editIconResId > 0) {
                    Image(
                        painter = painterResource(model.editIconResId),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = 19.dp)
                            .align(Alignment.CenterEnd)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The "infoIcon" key is only used where annotatedWarning carries an inline-content
        // annotation with the same id. Each such spot gets a 14 by 14 sp slot centred on the text
        // line. The map is rebuilt on every recomposition.
        val map = mapOf(
            "infoIcon" to InlineTextContent(
                Placeholder(
                    width = 14.sp,
                    height = 14.sp,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                )
            ) {
                // With no positive warning icon id, the 14 sp placeholder still takes up its space
                // but stays blank.
                if (model.warningIconResId > 0) {
                    Image(
                        painter = painterResource(model.warningIconResId),
                        contentDescription = null
                    )
                }
            }
        )
        Text(
            text = model.annotatedWarning,
            modifier = Modifier
                .fillMaxWidth()
                .clickModified {
                    // A tap anywhere on the full-width warning line calls onTapHelp.
                    model.onTapHelp()
                },
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            inlineContent = map
        )
    }
}
