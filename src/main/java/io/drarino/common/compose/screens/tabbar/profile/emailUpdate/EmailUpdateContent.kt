/*
 * Lays out the email edit form inside a Box that stops bottomPadding above the bottom edge. A
 * top-aligned column holds the header, the input and the error line, and the save button is pinned
 * to the bottom of the same Box. Every text and flag comes from the EmailUpdateScreen passed in,
 * and both the input and save handlers are built around that screen, so the screen is the single
 * state holder for this layout.
 */
package io.drarino.common.compose.screens.tabbar.profile.emailUpdate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets

/**
 * The email form: header, input and the save error at the top, the save button at the bottom,
 * lifted by bottomPadding while the keyboard is open.
 */
@Composable
internal fun EmailUpdateContent(bottomPadding: Dp, screen: EmailUpdateScreen) {
    // The padding comes before fillMaxSize, so the Box fills only what is left above
    // bottomPadding; for example, with bottomPadding at 300dp the button's lower edge sits 300dp
    // plus its own 20dp margin above the screen's bottom.
    Box(
        modifier = Modifier.padding(bottom = bottomPadding).fillMaxSize()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.align(alignment = Alignment.TopCenter).fillMaxWidth()
        ) {
            Text(
                text = screen.emailHeader,
                modifier = Modifier.fillMaxWidth().padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, top = 30.dp, end = ConstantsOffsets.PROFILE_SIDE_OFFSET),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            // isError here and the message below both read isErrorVisible, so the field's error
            // styling and the error text appear and disappear together.
            EmailUpdateInputContent(
                modifier = Modifier.fillMaxWidth().padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, top = 20.dp, end = ConstantsOffsets.PROFILE_SIDE_OFFSET),
                value = screen.email,
                hint = screen.emailHint,
                placeholder = screen.emailPlaceholder,
                isError = screen.isErrorVisible,
                isEnabled = screen.isInputEnabled,
                onValueChange = remember(screen) { EmailChangeHandler(screen) }
            )
            if (screen.isErrorVisible) {
                Text(
                    text = screen.errorMessage,
                    modifier = Modifier.fillMaxWidth().padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, top = 10.dp, end = ConstantsOffsets.PROFILE_SIDE_OFFSET),
                    style = TextStyle(color = ConstantsColors.TOMATO, fontSize = 14.sp, textAlign = TextAlign.Left)
                )
            }
        }
        // remember(screen) keeps one handler per screen instance across recompositions, as for the
        // input above; enabled and loading come from two separate screen flags, isSaveEnabled and
        // isSaveProcessing.
        CustomButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, end = ConstantsOffsets.PROFILE_SIDE_OFFSET, bottom = 20.dp),
            text = screen.emailSave,
            isEnabled = screen.isSaveEnabled,
            isLoading = screen.isSaveProcessing,
            onClick = remember(screen) { EmailSaveHandler(screen) }
        )
    }
}
