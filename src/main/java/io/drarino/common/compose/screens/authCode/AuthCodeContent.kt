/*
 * Draws a four-digit code entry screen from an AuthCodeModel and sends every user action back to
 * it. Digits are typed into a hidden TextField whose value is model.codeValue, and each change
 * goes through model.onCodeChanged. The visible cells, error text and suggested-code chip are all
 * read from the model on each recomposition, so the model is the single source of state. Back,
 * resend, help and chip taps each call into the model or the shared router.
 */
package io.drarino.common.compose.screens.authCode

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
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

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * Stacks five layers in one full-screen Box: the hidden input, the back arrow, the header and
 * cells, the bottom buttons and the SMS chip. Later children are drawn over earlier ones, so the
 * chip sits on top.
 */
@Composable
fun AuthCodeContent(model: AuthCodeModel) {
    // The same FocusRequester is used by the hidden TextField, the cell-row tap and the
    // SideEffect, so all three act on that one input.
    val codeRequester = remember { FocusRequester() }
    // A non-positive id turns off the clear-code icon further down, even when the model reports an
    // error.
    val imageSmsCodeErrorResId =
        Model.shared.resources.getDrawableResId("ic_sms_code_error")
    // This can be null when no keyboard controller is present, which is why it is later called
    // with ?.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Animates between 0 and 54 dp: a non-blank codeFromSms opens the chip area, and a blank one
    // shrinks it to zero height so it takes no space.
    val smsCodeBoxHeight by animateDpAsState(
        targetValue = if (model.codeFromSms.isNotBlank()) 54.dp else 0.dp,
        label = "smsCodeHeight"
    )

    // The status bar, navigation bar and IME paddings keep the bottom-aligned button above the
    // on-screen keyboard while the keyboard is shown.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopStart
    ) {

        //Hidden keyboard
        Layout(content = {
            TextField(
                value = model.codeValue,
                modifier = Modifier.focusRequester(codeRequester),
                onValueChange = { value ->
                    model.onCodeChanged(value)
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                keyboardActions = KeyboardActions()
            )
        }, measurePolicy = object : MeasurePolicy {
            // Measures the TextField with the incoming constraints and reports its size, but the
            // placement block is empty. The field is therefore never placed or drawn. It only
            // carries keyboard input into model.onCodeChanged.
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Only one child is passed in content, so index 0 is always the TextField.
                val textFieldPlaceable = measurables[0].measure(constraints)
                return layout(textFieldPlaceable.measuredWidth, textFieldPlaceable.measuredHeight) {}
            }
        }, modifier = Modifier)

        //Back arrow
        Box(modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 9.dp)
                .clickModified(shouldHighlight = false) {
                // Tapping the arrow hands control back through the model rather than popping the
                // router here.
                model.onCodeCancel()
            },
            contentAlignment = Alignment.TopStart)
        {
            // The null contentDescription leaves the icon unnamed for accessibility services.
            Icon(
                painter = painterResource(R.drawable.ic_arrow_back),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 16.dp),
                tint = ConstantsColors.LIFTED_BLUE
            )
        }

        //Body
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .padding(horizontal = 15.dp)
                .padding(bottom = 110.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // These fixed spacers set the vertical layout. The column's 110 dp bottom padding
            // keeps the text clear of the bottom button block.
            Spacer(modifier = Modifier.height(69.dp))
            Text(
                text = model.codeHeader,
                modifier = Modifier
                    .fillMaxWidth(),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            Spacer(modifier = Modifier.height(52.dp))
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            )
            {

                // The four cells are display only. Tapping anywhere on them moves focus to the
                // hidden field and asks for the keyboard, so typing can resume after the keyboard
                // was dismissed.
                Row(
                    modifier = Modifier.clickModified(shouldHighlight = false) {
                        codeRequester.requestFocus()
                        keyboardController?.show()
                    },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                )
                {
                    // Builds exactly four cells. A missing character becomes an empty string: for
                    // example, a codeValue of "47" shows "4", "7", "" and "". Any characters past
                    // index 3 are not shown.
                    for (i in 0..3) {
                        AuthCodeInputContent(
                            model.codeValue.getOrNull(i)?.toString() ?: "",
                            model.isCodeError
                        )
                        // A spacer follows every cell, including the last, so the row ends with 20
                        // dp of trailing space before the error icon.
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                }
                // Both conditions must hold: the drawable must resolve to a positive id and the
                // model must be in its error state.
                if (imageSmsCodeErrorResId > 0 && model.isCodeError) {
                    Spacer(modifier = Modifier.width(12.dp))
                    Box(
                        modifier = Modifier.clickModified(shouldHighlight = false) {
                            // Passing an empty string through the normal change path clears all
                            // four cells the same way typing would.
                            model.onCodeChanged("")
                        },
                        contentAlignment = Alignment.TopStart
                    ) {

                        Image(
                            painter = painterResource(imageSmsCodeErrorResId),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(10.dp)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(25.dp))
            // Only one line of text is shown under the cells: codeError in tomato when isCodeError
            // is set, otherwise codeMessage.
            if (model.isCodeError){
                Text(
                    text = model.codeError,
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ConstantsColors.TOMATO,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }else{
                Text(
                    text = model.codeMessage,
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }
        }

        //Button
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {


            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            )
            {
                // isLoading is fixed at false here. Whether the resend button can be pressed
                // depends only on model.isCodeButtonEnabled.
                CustomButton(
                    text = model.codeResendButton,
                    isEnabled = model.isCodeButtonEnabled,
                    isLoading = false,
                    onClick = {
                        model.onCodeRequest()
                    }
                )
            }
            // The help link is left out entirely when codeHelpUrl is blank, so no empty web view
            // can be opened.
            if (model.codeHelpUrl.isNotBlank()) {
                Box(
                    modifier = Modifier
                            .height(50.dp)
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 10.dp)
                            .clickModified(shouldHighlight = true) {
                            // Opens the help page by pushing a WebViewScreen with the model's URL
                            // onto the shared router.
                            Model.shared.router
                                .screenPush(WebViewScreen(model.codeHelpUrl))
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = model.codeHelpButton,
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = ConstantsColors.CLOUDY_BLUE_THREE,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // Sms code
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()
                .height(smsCodeBoxHeight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The chip is 46 dp tall inside a container that animates up to 54 dp. While the
            // container is shorter, the vertical scroll lets the chip be clipped instead of
            // squeezed.
            Column(
                modifier = Modifier
                        .height(46.dp)
                        .width(126.dp)
                        .background(
                            ConstantsColors.LIFTED_BLUE,
                            RoundedCornerShape(8.dp)
                        )
                        .clickModified(shouldHighlight = true) {
                        // Tapping the chip feeds the SMS code through onCodeChanged, the same path
                        // as typing it by hand.
                        model.onCodeChanged(model.codeFromSms)
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = model.codeFromSmsTitle,
                    modifier = Modifier,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = model.codeFromSms,
                    modifier = Modifier,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }


        }
    }

    // SideEffect runs after every successful recomposition, so focus is requested again on each
    // one, not only on first display.
    SideEffect {
        codeRequester.requestFocus()
    }
}
