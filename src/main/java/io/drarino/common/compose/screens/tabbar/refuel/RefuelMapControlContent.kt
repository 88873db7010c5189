/*
 * Draws a narrow vertical stack of map controls: a round my-location button, a pill holding
 * zoom-in and zoom-out tap areas with an optional zoom label between them, and a round north
 * button. It keeps no state of its own except an animated opacity derived from isAligned. Each tap
 * only calls the matching callback, so the caller must change the map and then recompose this with
 * the new zoom text and alignment.
 */
package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.turbo.R

@Composable
fun RefuelMapControlContent(
    modifier: Modifier,
    isAligned: Boolean,
    zoom: String,
    onTapLocation: () -> Unit,
    onTapZoomIn: () -> Unit,
    onTapZoomOut: () -> Unit,
    onTapNorth: () -> Unit
) {
    // The target is 0 when isAligned is true and 1 otherwise, so turning isAligned from false to
    // true animates alpha from 1 down to 0 and fades the north button out.
    val alpha by animateFloatAsState(
        targetValue = when {
            isAligned -> 0f
            else -> 1f
        },
        label = "",
    )

    // Children use fillMaxWidth against this 42 dp width, so the round buttons are 42 by 42 dp and
    // the zoom pill is 42 by 120 dp.
    Column(modifier = modifier.width(42.dp)) {
        Box(
            modifier = Modifier
                .height(42.dp)
                .fillMaxWidth()
                .shadow(11.dp, CircleShape)
                .background(Color.White, CircleShape)
                .clickable { onTapLocation() }
        ) {
            Image(
                painter = painterResource(R.drawable.ic_map_my_location),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        Box(
            modifier = Modifier
                .height(120.dp)
                .fillMaxWidth()
                .shadow(11.dp, RoundedCornerShape(21.dp))
                .background(Color.White, RoundedCornerShape(21.dp))
        ) {
            // The two 55 dp halves fill 110 dp of the 120 dp pill, leaving a 10 dp band in the
            // middle where the zoom label is centred; this top half is the zoom-in tap target.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .height(55.dp)
                    .fillMaxWidth()
                    .clickable { onTapZoomIn() }
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_map_zoom_in),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            // An empty or whitespace-only zoom string hides the label, and the pill then shows
            // only the two icons.
            if (zoom.isNotBlank()) {
                Text(
                    zoom,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color.Black,
                    modifier = Modifier
                        .align(Alignment.Center)
                )
            }

            // This half mirrors the top one at the bottom edge and is the zoom-out tap target.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .height(55.dp)
                    .fillMaxWidth()
                    .clickable { onTapZoomOut() }
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_map_zoom_out),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The fade is applied before clickable, so a faded button still takes up its slot and
        // still receives taps; the check inside the click handler is what decides whether they
        // count.
        Box(
            modifier = Modifier
                .height(42.dp)
                .alpha(alpha)
                .fillMaxWidth()
                .shadow(11.dp, CircleShape)
                .background(Color.White, CircleShape)
                .clickable {
                    // Only react once the button is fully visible
                    if (alpha >= 1f) {
                        // Taps made while alpha is below 1, during the fade or once fully hidden,
                        // are dropped. The callback therefore fires only when isAligned is false
                        // and the fade-in has finished.
                        onTapNorth()
                    }
                }
        ) {
            Image(
                painter = painterResource(R.drawable.ic_map_north),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
