/*
 * Shows the thank-you popup that ends the survey: a handle bar, a picture, the thanks text and a
 * button, with both texts taken from the model. Closing is a handshake between the router and the
 * popup. canBeClosed raises dismissSignal, the recomposed popup receives it, and its onDismissed
 * sets isDismissed and calls router.onBack() again, so the next canBeClosed returns true.
 */
package io.drarino.common.compose.screens.feedback.thanks

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * The last page of the survey; the answers were already sent by the page before it.
 */
class FeedbackThanksScreen : ScreenInterface() {

    override val tag = ScreenTag.FEEDBACK_THANKS

    /**
     * A plain field rather than Compose state, because only canBeClosed reads it and nothing needs
     * to redraw when it changes.
     */
    private var isDismissed = false
    /**
     * Created once per screen instance, so the thanks and button texts stay the same across
     * recompositions.
     */
    internal val model = FeedbackThanksModel.create()
    /**
     * Compose state, so raising it recomposes content, which then passes dismissSignal true and
     * isDismissible false to PopupContent.
     */
    private var dismissSignal by mutableStateOf(false)

    /**
     * Closing takes two calls. The first raises dismissSignal for the popup, and this returns
     * false until the popup has gone and isDismissed is set.
     */
    override fun canBeClosed(): Boolean {
        // Set only once, so repeated close attempts while the popup is leaving cause no further
        // recomposition.
        if (!dismissSignal) dismissSignal = true
        return isDismissed
    }

    /**
     * onDismissed sets isDismissed before calling router.onBack(), so any canBeClosed made from
     * then on returns true.
     */
    override val content: @Composable () -> Unit = {
        PopupContent(
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {

                    Spacer(Modifier.height(10.dp))

                    // A 54 by 6 dp bar with a 3 dp corner radius, which is half its thickness, so
                    // both ends are fully round.
                    Divider(
                        modifier = Modifier
                            .width(54.dp)
                            .clip(RoundedCornerShape(3.dp)),
                        color = Color.Black.copy(alpha = 0.1f),
                        thickness = 6.dp
                    )

                    Spacer(Modifier.height(50.dp))

                    // contentDescription is null, so the picture is left undescribed for
                    // accessibility.
                    Image(
                        painter = painterResource(R.drawable.ic_rate_thanks),
                        contentDescription = null
                    )

                    Spacer(Modifier.height(30.dp))

                    // The 42 dp side padding matches the button below, so the text and the button
                    // share the same width.
                    Text(
                        text = model.thanks,
                        modifier = Modifier
                            .padding(horizontal = 42.dp)
                            .fillMaxWidth(),
                        color = Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(40.dp))

                    // Padding comes before background, so the blue pill is the full width minus 84
                    // dp. Its 25 dp corner radius is half the 50 dp height, which makes the ends
                    // semicircles. A tap calls router.onBack() and leaves dismissSignal alone.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 42.dp)
                            .height(50.dp)
                            .background(color = ConstantsColors.LIFTED_BLUE, shape = RoundedCornerShape(25.dp))
                            .clickModified { Model.shared.router.onBack() }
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
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }
}
