/*
 * Renders the phone-number sign-in screen from an AuthPhoneModel and sends user actions back to
 * it. Edits to the number go to onPhoneChanged, and the bottom button calls onPhoneSubmit. The
 * input is disabled while the model reports the button as loading. Optional annotated link text
 * opens its "URL" targets through the router as external links, and a help label, shown only when
 * a help URL is present, pushes an in-app web view. One FocusRequester, held across
 * recompositions, connects the input to an effect that focuses it on first display.
 */
package io.drarino.common.compose.screens.authPhone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

@Composable
fun AuthPhoneContent(model: AuthPhoneModel) {
    // remember keeps the same requester across recompositions, so the one attached to the input is
    // the one the effect later focuses.
    val focusRequester = remember { FocusRequester() }

    // Status bar, navigation bar and IME insets are applied to the outer Box, so the
    // bottom-aligned button and help label move up above the keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    ) {
        // The 110dp bottom padding keeps the column's lower part clear of the button and help
        // label, which are drawn over it at the bottom of the same Box.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .padding(horizontal = 15.dp)
                .padding(bottom = 110.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(69.dp))
            Text(
                text = model.phoneHeader,
                fontSize = 26.sp,
                color = ConstantsColors.LIFTED_BLUE,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                modifier = Modifier
                    .fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(52.dp))

            // isEnabled is the inverse of the loading flag, so the number cannot be edited while a
            // submit is in progress.
            AuthPhoneInputContent(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .fillMaxWidth(),
                value = model.phoneValue,
                hint = model.phoneHint,
                placeholder = model.phonePlaceholder,
                isError = false,
                onValueChange = {
                    model.onPhoneChanged(it)
                },
                isEnabled = !model.isPhoneButtonLoading
            )

            val phoneLinks = model.phoneLinks
            if (phoneLinks != null) {
                Spacer(modifier = Modifier.height(28.dp))

                // Keyed on phoneLinks, so the handler is rebuilt only when the annotated text
                // changes. A tap at offset 12 inside a span annotated as "URL" over offsets 10 to
                // 20 returns that span, and its item is opened. A tap outside any such span finds
                // nothing and does nothing.
                val clickLambda = remember(phoneLinks) {
                    { offset: Int ->
                        phoneLinks.getStringAnnotations(
                            "URL",
                            offset,
                            offset
                        ).firstOrNull()?.let { annotation ->
                            Model.shared.router.openExternalLink(annotation.item)
                        }
                        // The explicit Unit makes the lambda return Unit rather than the nullable
                        // result of ?.let, which matches ClickableText's (Int) -> Unit onClick.
                        Unit
                    }
                }

                ClickableText(
                    text = phoneLinks,
                    onClick = clickLambda
                )
            }
        }

        // The 60dp bottom padding lifts the button above the bottom 50dp strip used by the help
        // label.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp)
                .padding(bottom = 60.dp)
        ) {
            CustomButton(
                text = model.phoneSendButton,
                isEnabled = model.isPhoneButtonEnabled,
                isLoading = model.isPhoneButtonLoading,
                onClick = { model.onPhoneSubmit() }
            )
        }

        if (model.phoneHelpUrl.isNotBlank()) {
            // The height is set before the padding, so the 10dp bottom padding falls inside the
            // 50dp strip and the label is centred in the remaining 40dp.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .height(50.dp)
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 10.dp)
                    .clickModified(true) {
                        // The help page is pushed as an in-app WebViewScreen, unlike the
                        // phoneLinks URLs, which are opened as external links.
                        Model.shared.router.screenPush(
                            WebViewScreen(model.phoneHelpUrl)
                        )
                    }
            ) {
                Text(
                    text = model.phoneHelpButton,
                    fontSize = 16.sp,
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.Center)
                )
            }
        }
    }

    // LaunchedEffect keyed on Unit runs once when the content enters composition, so focus is
    // requested only on first display. It runs after the composition is applied, so the requester
    // is already attached to the input.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
