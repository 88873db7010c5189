/*
 * Renders one row of transaction details from a TransactionDetailsItemModel: an optional one-line
 * title, then a value that is either the model's annotated text or its plain text, padded above
 * and below and closed by a faint divider. The whole row reacts to taps and passes them to the
 * model's optional callback, so the model alone decides what the row shows and does.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactionDetails

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun TransactionDetailsItemContent(model: TransactionDetailsItemModel) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .clickModified(shouldHighlight = true) {
                // The row is always clickable and highlighted. When openLink is null, a tap does
                // nothing.
                model.openLink?.invoke()
            }
    ) {
        Spacer(Modifier.height(15.dp))

        // The title is skipped when it is empty or only whitespace, so a model with the default
        // title shows just the value under the top spacing.
        if (model.title.isNotBlank()) {
            // A long title is limited to a single line, while the value below may wrap across
            // several lines.
            Text(
                text = model.title,
                modifier = Modifier.fillMaxWidth(),
                color = ConstantsColors.CLOUDY_BLUE_TWO,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                maxLines = 1,
            )
        }

        // Annotated text wins only when it is non-null and non-blank. It keeps its own span
        // styling, so textColor and the 16sp size apply only to the plain fallback.
        if (model.annotatedString != null && !model.annotatedString.isBlank()){
            Text(
                text = model.annotatedString,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start,
            )
        }else{
            // The plain fallback is used when annotatedString is null or blank, even if text is
            // itself empty.
            Text(
                text = model.text,
                modifier = Modifier.fillMaxWidth(),
                color = model.textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
            )
        }

        Spacer(Modifier.height(12.dp))

        // The divider is black at 10% opacity and sits below the 12dp spacing at the bottom of the
        // row.
        Divider(
            color = Color.Black.copy(alpha = 0.1f),
            thickness = 1.dp
        )
    }
}
