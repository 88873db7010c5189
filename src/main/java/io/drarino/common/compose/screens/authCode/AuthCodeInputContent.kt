/*
 * Draws one fixed 50 by 70 dp cell of a code entry, with the given text centred and a thin
 * underline whose colour switches on the error flag.
 */
package io.drarino.common.compose.screens.authCode

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.constants.ConstantsColors

@Composable
internal fun AuthCodeInputContent(
    text: String,
    isError: Boolean
) {
    Box(
        modifier = Modifier.width(50.dp).height(70.dp)
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = 50.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Start
        )

        // The underline hugs the bottom-start corner at 1 dp. isError true picks TOMATO and false
        // picks LIFTED_BLUE, and nothing else in the cell reacts to the flag.
        Divider(
            modifier = Modifier.align(Alignment.BottomStart),
            color = if (isError) ConstantsColors.TOMATO else ConstantsColors.LIFTED_BLUE,
            thickness = 1.dp
        )
    }
}
