/*
 * A panel for typing a custom amount, pinned just above the on-screen keyboard. On first
 * composition it requests focus for the number field so the keyboard opens. It then lifts itself
 * by the keyboard height minus the navigation bar inset. The panel overlays three children in one
 * row: the limit hint on the left, the amount field in the centre and the confirm button on the
 * right. Each edit goes to model.onTextChange, and the field shows whatever model.amountText holds
 * afterwards. The button's colour and clickability follow model.isEnabled, and a tap calls the
 * onConfirm parameter.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.customEdit

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.CustomVisualTransformation

@Composable
fun CustomEditContent(
    model: CustomEditModel,
    onConfirm: () -> Unit,
) {
    // One requester is kept across recompositions and attached to the text field below, so the
    // focus request targets that field.
    val requester = remember(::FocusRequester)

    // A constant key makes this run only once, when the panel enters composition, not on each
    // recomposition. It runs after that composition is applied, when the requester is already
    // attached.
    LaunchedEffect(null) {
        requester.requestFocus()
    }

    // Keyboard height above the navigation bar, so the panel sits right on top of the keyboard
    val paddingBottom = WindowInsets.ime
        .asPaddingValues()
        .calculateBottomPadding() - WindowInsets.navigationBars
        .asPaddingValues()
        .calculateBottomPadding()

    // Clamped at zero because padding cannot be negative. With the keyboard hidden, the IME inset
    // is 0 and a 48dp navigation bar gives -48dp. With a 300dp keyboard it gives 252dp.
    val paddingBottomRoot = max(0.dp, paddingBottom)
    val interactionSource = remember { MutableInteractionSource() }

    // The height is fixed at 86dp and the children are positioned only by align. A long hint or a
    // wide amount can therefore overlap the centre field or the button.
    Box(
        modifier = Modifier
            .padding(bottom = paddingBottomRoot)
            .fillMaxWidth()
            .height(86.dp)
            .background(Color.White)
    ) {
        Text(
            text = model.limitText,
            color = Color.Black.copy(alpha = 0.25f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start,
            modifier = Modifier
                .padding(start = 12.dp)
                .align(Alignment.CenterStart)
        )

        // The field is controlled: it displays model.amountText, and a keystroke changes the
        // screen only if onTextChange updates that property. The mask is a space followed by
        // model.symbol, drawn at half opacity next to the black amount text.
        BasicTextField(
            value = model.amountText,
            onValueChange = {
                model.onTextChange(it)
            },
            modifier = Modifier
                .align(Alignment.Center)
                .focusRequester(requester),
            enabled = true,
            readOnly = false,
            textStyle = TextStyle(
                fontSize = 32.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
            ),
            singleLine = true,
            cursorBrush = SolidColor(ConstantsColors.LIFTED_BLUE),
            visualTransformation = CustomVisualTransformation(
                textStyle = SpanStyle(color = Color.Black),
                maskStyle = SpanStyle(color = Color.Black.copy(alpha = 0.5f)),
                mask = " ${model.symbol}",
            ),
            interactionSource = interactionSource,
        )

        // The button background is black when model.isEnabled is true and CLOUDY_BLUE_THREE
        // otherwise. The same flag enables the click, so a disabled button is both greyed out and
        // inert.
        Box(
            modifier = Modifier
                .padding(end = 15.dp)
                .align(Alignment.CenterEnd)
                .height(50.dp)
                .background(
                    if (model.isEnabled) Color.Black else ConstantsColors.CLOUDY_BLUE_THREE,
                    RoundedCornerShape(20.dp)
                )
                .clickModified(enabled = model.isEnabled, onClick = onConfirm)
        ) {
            // The 24dp horizontal padding sets the button's width around the localized label,
            // since the button itself has no width.
            Text(
                text = model.confirmText,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .align(Alignment.Center)
            )
        }
    }
}
