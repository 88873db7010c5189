/*
 * Shows a four-cell PIN confirmation screen whose digits are typed into a text field that is
 * composed but never placed, so it takes input without being drawn. The field's value is model.pin
 * and each edit goes to model.onPinChanged, so the model owns the PIN and the cells below only
 * mirror it. Focus is given to that field after every composition and again when the cells are
 * tapped, which also shows the keyboard. An error icon clears the PIN, and a bottom button drops
 * focus and calls model.onPinReset; both the field and the button are disabled while
 * model.isLocked is true.
 */
package io.drarino.common.compose.screens.pinConfirm

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.TextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.authCode.AuthCodeInputContent
import io.drarino.common.model.Model

@Composable
fun PinConfirmContent(
    model: PinConfirmModel
) {
    val requester = remember { FocusRequester() }
    // Drawable id looked up by name; the error icon below is shown only when this id is greater
    // than zero.
    val errorRes = Model.shared.resources.getDrawableResId("ic_sms_code_error")
    val softKeyboardController = LocalSoftwareKeyboardController.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    ) {
        // The measure policy reports the field's size but its placement block is empty, so the
        // TextField stays in composition holding the PIN and focus target while nothing of it is
        // drawn.
        Layout(content = {
            TextField(
                value = model.pin,
                onValueChange = { value ->
                    model.onPinChanged(value)
                },
                modifier = Modifier.focusRequester(requester),
                enabled = !model.isLocked,
                readOnly = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                keyboardActions = KeyboardActions()
            )
        }, measurePolicy = object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Measures the single TextField with the Box's constraints; first() is safe here
                // because the content lambda always emits exactly one child.
                val placeable = measurables.first().measure(constraints)
                return layout(placeable.width, placeable.height) {}
            }
        })
        // The 110dp bottom padding keeps the header, cells and message clear of the button box
        // aligned to the bottom of the same Box.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .padding(horizontal = 15.dp)
                .padding(bottom = 110.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(69.dp))
            Text(
                text = model.header,
                modifier = Modifier.fillMaxWidth(),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
            )
            Spacer(Modifier.height(52.dp))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier.clickModified(onClick = remember(softKeyboardController) {
                        {
                            requester.requestFocus()
                            softKeyboardController?.show()
                        }
                    }
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each cell shows the PIN character at its index or an empty string past the
                    // end, e.g. pin "12" gives "1", "2", "", "". Characters after the fourth are
                    // never shown.
                    repeat(4) { index ->
                        val value = model.pin.getOrNull(index)?.toString() ?: ""
                        AuthCodeInputContent(value, model.isError)
                        Spacer(Modifier.width(20.dp))
                    }
                }
                // The clear icon appears only when the drawable was found and the model reports an
                // error.
                if (errorRes > 0 && model.isError) {
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.clickModified {
                        // Clears the PIN through the same path as typing, so the model handles it
                        // like any other edit.
                        model.onPinChanged("")
                    }) {
                        Image(
                            painter = painterResource(id = errorRes),
                            contentDescription = null,
                            modifier = Modifier.padding(10.dp)
                        )
                    }
                }
            }
            Spacer(Modifier.height(25.dp))
            Text(
                text = model.message,
                modifier = Modifier.fillMaxWidth(),
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp)
                .padding(bottom = 20.dp)
        ) {
            // Enabled state and border colour both follow model.isLocked. On click, focus is
            // released from the hidden field before the model resets the PIN.
            CustomButton(
                text = model.button,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.White,
                    contentColor = ConstantsColors.LIFTED_BLUE,
                    disabledBackgroundColor = Color.White,
                    disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE
                ),
                border = BorderStroke(1.dp, SolidColor(if (!model.isLocked) ConstantsColors.LIFTED_BLUE else ConstantsColors.CLOUDY_BLUE_THREE)),
                isEnabled = !model.isLocked,
                isLoading = false,
                onClick = {
                    requester.freeFocus()
                    model.onPinReset()
                }
            )
        }
    }
    // SideEffect runs after every successful composition, so focus is requested again each time
    // the screen recomposes, for example after each digit changes model.pin.
    SideEffect {
        requester.requestFocus()
    }
}
