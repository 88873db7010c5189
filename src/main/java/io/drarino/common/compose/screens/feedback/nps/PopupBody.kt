/*
 * Builds the NPS popup body as a lambda bound to a FeedbackNPSScreen. A top-aligned column reads
 * the screen's model for its texts, calls the screen's RatingBox for the rating row, and ends with
 * a next button whose color and action depend on whether model.rating is set. A second Box is
 * drawn over the top of the column; it holds a handle bar and a close icon and has its own no-op
 * click handler.
 */
package io.drarino.common.compose.screens.feedback.nps

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.turbo.R

/**
 * The NPS page: page and header, the question, the ten-point RatingBox and the next button. The
 * button is active once a rating is chosen; before that a tap marks the error (NextButtonAction).
 */
internal fun PopupBody(screen: FeedbackNPSScreen): @Composable BoxScope.() -> Unit = {
    val model = screen.model

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        // The 60dp gap keeps the page text below the header strip that the second Box draws over
        // the top of this column.
        Spacer(Modifier.height(60.dp))

        Text(
            text = model.page,
            modifier = Modifier
                .padding(horizontal = 42.dp)
                .fillMaxWidth(),
            color = Color(0xFFB7C0CF),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(6.dp))

        Text(
            text = model.questionsHeader,
            modifier = Modifier
                .padding(horizontal = 42.dp)
                .fillMaxWidth(),
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(40.dp))

        Text(
            text = model.question,
            modifier = Modifier
                .padding(horizontal = 42.dp)
                .fillMaxWidth(),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        // The rating row is drawn by the screen itself, between the question and the two end
        // labels.
        screen.RatingBox()

        // Both labels sit in one Box, aligned to its start and its end, so they mark the two ends
        // of the rating row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 42.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.align(Alignment.TopStart),
                text = model.ratingNegative,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = Color(0xFFB7C0CF),
                textAlign = TextAlign.Start
            )

            Text(
                modifier = Modifier.align(Alignment.TopEnd),
                text = model.ratingPositive,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = Color(0xFFB7C0CF),
                textAlign = TextAlign.End
            )
        }

        Spacer(Modifier.height(40.dp))

        // The button stays clickable in both states: the flag is handed to NextButtonAction rather
        // than to clickModified's enabled, and here it only picks the background. With no rating,
        // the CLOUDY_BLUE_THREE background shows and a tap still reaches the action.
        val isButtonActive = model.rating != null
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 42.dp)
                .height(50.dp)
                .background(color = if (isButtonActive) ConstantsColors.LIFTED_BLUE else ConstantsColors.CLOUDY_BLUE_THREE, shape = RoundedCornerShape(25.dp))
                .clickModified(onClick = NextButtonAction(isButtonActive, screen))
        ) {
            Text(
                text = model.button,
                modifier = Modifier.align(Alignment.Center),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            )
        }

        Spacer(Modifier.height(20.dp))
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter)
            .clickModified(false, onClick = NoOpAction)
    ) {

        // A 54dp by 6dp rounded bar, 10dp below the top edge. Taps elsewhere in this strip go to
        // the Box's no-op handler, so they do not reach the column underneath.
        Divider(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 10.dp)
                .width(54.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = Color.Black.copy(alpha = 0.1f),
            thickness = 6.dp
        )

        // The close icon has its own handler, BackAction, which takes taps on the icon and its
        // 16dp padding before the enclosing Box's no-op handler does.
        Image(
            painter = painterResource(R.drawable.ic_station_popups_close),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp)
                .clickModified(onClick = BackAction)
        )
    }
}
