/*
 * Draws a white sheet with rounded top corners that slides up from the bottom while station
 * caching is loading or has failed, and slides back out of view otherwise. The sheet is always
 * maxHeight tall and is pushed down by an animated offset, so only its top 125 dp show in the
 * visible states. Its title and subtitle come from the model's loading or error strings, depending
 * on state. On error it shows a retry button that calls model.onRetry; while loading it shows a
 * spinner.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationCache

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun StationCacheContent(
  maxHeight: Dp,
  model: StationCacheModel
) {
  // Vertical offset of the sheet: fully hidden unless loading or failed
  val heightDelta = when (model.state) {
    StationCacheState.LOADED, StationCacheState.UNKNOWN -> {
      maxHeight
    }
    StationCacheState.LOADING, StationCacheState.ERROR -> {
      // For example, a maxHeight of 600 dp gives an offset of 475 dp, which leaves a 125 dp strip
      // visible above the bottom edge.
      maxHeight - 125.dp
    }
  }
  // When heightDelta changes, animateDpAsState animates from the old target to the new one, so a
  // state change slides the sheet instead of making it jump.
  val animatedHeightDelta = animateDpAsState(heightDelta).value
  val isError = model.state == StationCacheState.ERROR
  // Only ERROR selects the error strings; LOADED and UNKNOWN also get the loading strings, but
  // those states never draw them.
  val message = if (isError) {
    model.errorTitle
  } else {
    model.loadingTitle
  }
  val description = if (isError) {
    model.errorSubtitle
  } else {
    model.loadingSubtitle
  }

  // The offset comes after the height, so the whole full-height sheet moves down as one block; the
  // shadow and the background use the same top-rounded shape.
  Column(
    modifier = Modifier
      .height(maxHeight)
      .offset(y = animatedHeightDelta)
      .fillMaxWidth()
      .shadow(
        elevation = 5.dp,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
      )
      .background(
        color = Color.White,
        RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
      ),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // In LOADED or UNKNOWN the column has no content while it slides out of view.
    when (model.state) {
      StationCacheState.LOADING, StationCacheState.ERROR -> {

        Spacer(
          modifier = Modifier.height(10.dp)
        )

        // A small translucent bar sits at the top of the sheet as a handle.
        Box(
          modifier = Modifier
            .width(47.dp)
            .height(4.dp)
            .background(
              color = Color.Black.copy(alpha = 0.1f),
              shape = RoundedCornerShape(2.dp)
            )
        )

        Spacer(
          modifier = Modifier.height(10.dp)
        )

        Text(
          text = message,
          modifier = Modifier.fillMaxWidth(),
          color = Color.Black,
          fontSize = 16.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
          maxLines = 1
        )

        Spacer(
          modifier = Modifier.height(5.dp)
        )

        Text(
          text = description,
          modifier = Modifier.fillMaxWidth(),
          color = ConstantsColors.CLOUDY_BLUE_THREE,
          fontSize = 13.sp,
          fontWeight = FontWeight.Normal,
          textAlign = TextAlign.Center,
          maxLines = 1
        )

        Spacer(
          modifier = Modifier.height(12.dp)
        )

        if (isError) {
          // Tapping only calls onRetry; moving the sheet to a new state is left to whoever updates
          // model.state.
          Box(
            modifier = Modifier
              .height(20.dp)
              .clickModified {
                model.onRetry.invoke()
              },
            contentAlignment = Alignment.TopStart
          ) {
            Text(
              text = model.errorButton,
              modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 20.dp),
              color = ConstantsColors.LIFTED_BLUE,
              fontSize = 16.sp,
              fontWeight = FontWeight.Normal,
              textAlign = TextAlign.Center,
              maxLines = 1
            )
          }
        } else {
          CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = ConstantsColors.LIFTED_BLUE,
            strokeWidth = 2.dp
          )
        }

      }
      else -> {}
    }
  }

}
