package io.drarino.common.compose.screens.pinCreate

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.Icon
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

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.authCode.AuthCodeInputContent
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * Pin creation screen. An unplaced TextField receives the typed digits, four boxes mirror
 * model.pin, and the bottom button hands the pin to the model. Only the first four characters of
 * model.pin are ever shown, whatever its length.
 */
@Composable
internal fun PinCreateContent(model: PinCreateModel) {
    // Remembered so the same requester stays attached to the TextField across recompositions. The
    // tap handler and the SideEffect then target that same field.
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Shared by the back icon and the bottom button, so both keep the same side inset.
    val mainPadding = 16.dp
    // The IME padding on the outer box lifts the bottom-aligned button above the soft keyboard
    // while it is open.
    Box(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
    ) {
        Box(
            Modifier
                .statusBarsPadding()
                //  Custom toolbar
                //  Space that should work as toolbar
                .align(Alignment.TopCenter)
                .height(54.dp)
                .fillMaxWidth(),
        ) {
            //  This box is used to position back icon to left side in it
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    //  Make icon modified by click
                    .clickModified(enabled = true, onClick = { Model.shared.router.screenPopToRoot() }),
            ) {
                //  Back icon
                Icon(
                    painterResource(id = R.drawable.ic_arrow_back),
                    null,
                    //  Apply custom padding
                    modifier = Modifier
                        //  Position back icon in center
                        .align(Alignment.Center)
                        //  Padding to left and right sides
                        .padding(horizontal = mainPadding),
                    //  Change color
                    tint = ConstantsColors.LIFTED_BLUE,
                )
            }
        }
        /**
         * This layout hosts the hidden text field that receives the pin input and drives the keyboard.
         * It measures the text field to wrap its size but places nothing, so the field itself is not visible.
         */
        Layout(
            //  What view should be measured
            content = {
                TextField(
                    value = model.pin,
                    onValueChange = { model.onPinChanged(it) },
                    modifier = Modifier
                        //	Use a new instance of FocusRequester to keep track of the TextField focus state
                        .focusRequester(focusRequester),
                    readOnly = false,
                    //  Just to not make it error colored one just in case it should have
                    isError = false,
                    //  Number only input
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    keyboardActions = KeyboardActions(),
                )
            },
        ) { measurables, constraints ->
            //  Only one view could be passed to this layout
            val placeable = measurables[0].measure(constraints)
            //  Get measured sizes to proper wrap view
            layout(placeable.measuredWidth, placeable.measuredHeight) {}
        }
        //  Content
        Column(
            //  Center content
            Modifier
                //  Position column in the middle of the view
                .align(Alignment.Center)
                .fillMaxSize()
                .padding(horizontal = 15.dp)
                .padding(bottom = 110.dp),
            verticalArrangement = Arrangement.Top,
            //  Start alignment
            horizontalAlignment = Alignment.Start,
        ) {
            // The column fills the whole box from the top, under the 54dp toolbar. 69dp leaves
            // 15dp between the toolbar and the header.
            Spacer(modifier = Modifier.height(69.dp))
            Text(
                text = model.header,
                modifier = Modifier.fillMaxWidth(),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
            )
            Spacer(modifier = Modifier.height(52.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the boxes is the only visible way to focus the hidden field again. The
                // keyboard controller may be null, in which case only focus is requested.
                Row(
                    modifier = Modifier.clickModified(
                        //	Should send focusRequester to the TextField to request focus and show keyboard on click
                        onClick = {
                            focusRequester.requestFocus()
                            //	And show keyboard
                            keyboard?.show()
                        },
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    //  Show as many inputs as min length
                    repeat(4) {
                        //  Get character related to current index
                        val character = model.pin.getOrNull(it)
                        //  Show pin input with character if valid. if invalid - get empty character
                        AuthCodeInputContent(text = character.toString().takeIf { character != null } ?: "", isError = false)
                        // Added after every box, including the last. The row therefore holds 4 ×
                        // 20 = 80dp of spacing besides the boxes.
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                }
            }
            Spacer(modifier = Modifier.height(25.dp))
            Text(
                text = model.message,
                modifier = Modifier.fillMaxWidth(),
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
            )
        }
        // The column's 110dp bottom padding keeps its content out of this bottom-aligned button
        // area.
        Box(
            Modifier
                .fillMaxWidth()
                //  Bottom area for the button
                .align(Alignment.BottomCenter)
                .padding(horizontal = mainPadding)
                .padding(bottom = 20.dp),
        ) {
            //  Create button CustomButton
            CustomButton(
                text = model.button,
                //  Should be enabled based on model state
                isEnabled = model.isButtonEnabled,
                //  Never make it in progress
                isLoading = false,
                //  Make background white
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.White,
                    contentColor = ConstantsColors.LIFTED_BLUE,
                    disabledBackgroundColor = Color.White,
                    disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE,
                ),
                //  Border color follows the enabled state
                border = BorderStroke(
                    1.dp,
                    SolidColor(
                        when {
                            // Uses the same flag as isEnabled, so the outline turns grey together
                            // with the disabled content color.
                            model.isButtonEnabled -> ConstantsColors.LIFTED_BLUE
                            else -> ConstantsColors.CLOUDY_BLUE_THREE
                        },
                    ),
                ),
                //  Clear focus from the TextField's FocusRequester, then submit the pin through the model
                onClick = {
                    focusRequester.freeFocus()
                    model.onPinSubmit()
                },
            )
        }
    }
    //	Request focus on the TextField's FocusRequester after each composition of this composable
    SideEffect {
        // SideEffect runs after every successful composition, so each pin change that recomposes
        // this screen requests focus again. That includes the recomposition that follows a submit,
        // so focus goes back to the hidden field.
        focusRequester.requestFocus()
    }
}
