/*
 * Renders a four-digit PIN entry screen from PinAuthModel. A hidden number-only TextField takes
 * the keystrokes and passes each new value to model.onPinChanged, while four AuthCodeInputContent
 * cells show model.pin one character per cell. The model's isLocked flag disables both the field
 * and the bottom button, and its isError flag switches the cells to their error look and shows a
 * clear icon. Composing the screen or tapping the cells sends focus to the hidden field so the
 * keyboard feeds it. The button releases that focus and calls model.onLogout.
 */
package io.drarino.common.compose.screens.pinAuth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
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
import androidx.compose.material.Text
import androidx.compose.material.TextField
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
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.authCode.AuthCodeInputContent
import io.drarino.common.model.Model

@Composable
fun PinAuthContent(model: PinAuthModel) {
    val focusRequester = remember { FocusRequester() }
    // The clear icon is looked up by name at every composition, and it is drawn only when this id
    // is positive.
    val deleteRes = Model.shared.resources.getDrawableResId("ic_sms_code_error")

    // This can be null, so the tap handler uses ?.show() and only requests focus when no
    // controller is present.
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    ) {

        // The text field only receives keyboard input; it is measured but never placed, so it stays invisible
        Layout(
            content = {
                TextField(
                    value = model.pin,
                    modifier = Modifier.focusRequester(focusRequester),
                    onValueChange = { model.onPinChanged(it) },
                    enabled = !model.isLocked,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    ),
                    keyboardActions = KeyboardActions()
                )
            }
        ) { measurableList, constraints ->
            val placeable = measurableList[0].measure(constraints)
            // Box stacks its children on top of each other, so the reported size does not move the
            // visible Column. The empty placement block is what keeps the field from being drawn.
            layout(placeable.measuredWidth, placeable.measuredHeight) {}
        }

        Column(
            modifier = Modifier.align(Alignment.Center).fillMaxSize()
                .padding(horizontal = 15.dp).padding(bottom = 110.dp)
        ) {
            Spacer(Modifier.height(69.dp))
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = model.header,
                fontSize = 26.sp,
                textAlign = TextAlign.Start,
                color = ConstantsColors.LIFTED_BLUE,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(52.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The visible cells cannot take input themselves. Tapping them moves focus to the
                // hidden TextField and opens the keyboard, so typed digits reach
                // model.onPinChanged.
                Row(modifier = Modifier.clickModified {
                    focusRequester.requestFocus()
                    softwareKeyboardController?.show()
                }, verticalAlignment = Alignment.Top) {
                    (0..3).map { index ->
                        val char = model.pin.getOrNull(index)?.toString().orEmpty()
                        // Cells past the end of the PIN get an empty string, because getOrNull
                        // returns null there. For example, a pin of "27" fills the cells with "2",
                        // "7", "" and "". Characters after index 3 are never shown.
                        AuthCodeInputContent(char, model.isError)
                        Spacer(Modifier.width(20.dp))
                    }
                }
                // Both conditions must hold for the icon to appear: the drawable must resolve to a
                // positive id and the model must be in its error state.
                if (deleteRes > 0 && model.isError) {
                    Spacer(Modifier.width(12.dp))
                    // Clearing goes through the same onPinChanged path as typing, so the model
                    // handles an empty PIN exactly as it would any other edit.
                    Box(modifier = Modifier.clickModified { model.onPinChanged("") }) {
                        Image(
                            painter = painterResource(deleteRes),
                            contentDescription = null,
                            modifier = Modifier.padding(10.dp)
                        )
                    }
                }
            }
            Spacer(Modifier.height(25.dp))
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = model.message,
                fontSize = 15.sp,
                textAlign = TextAlign.Start,
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontWeight = FontWeight.Normal,
            )
        }

        Box(
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp).padding(bottom = 20.dp)
        ) {
            // The button's enabled state and its border colour both follow isLocked. The disabled
            // background stays white, so only the text and border colour show the locked state.
            // Loading is always off here.
            CustomButton(
                text = model.button,
                isEnabled = !model.isLocked,
                isLoading = false,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.White,
                    contentColor = ConstantsColors.LIFTED_BLUE,
                    disabledBackgroundColor = Color.White,
                    disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE,
                ),
                border = BorderStroke(
                    1.dp, SolidColor(
                        if (!model.isLocked)
                            ConstantsColors.LIFTED_BLUE else ConstantsColors.CLOUDY_BLUE_THREE
                    )
                )
            ) {
                // Focus is released from the hidden field before logging out, so the field no
                // longer holds it as the model leaves this screen.
                focusRequester.freeFocus()
                model.onLogout()
            }
        }
    }

    // SideEffect runs after every successful recomposition. Focus is therefore requested again
    // each time the model's state changes, not only when the screen is first shown.
    SideEffect { focusRequester.requestFocus() }
}
