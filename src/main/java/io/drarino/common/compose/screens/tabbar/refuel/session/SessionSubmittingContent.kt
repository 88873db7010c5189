/*
 * Shows a modal bottom sheet while a session is being submitted: a dimmed backdrop, a dot progress
 * indicator, a status line and a cancel button, all filled in from `SessionModel`. One animated
 * float in the 0..1 range drives how far the sheet has appeared. It starts at 0, and after the
 * first composition `LaunchedEffect` sets it to 1. That float controls both the backdrop opacity
 * and the slide offset. The cancel tap goes to `onCancel`, and when `model.showDebug` is set, a
 * debug status picker calls `model.onSwitchStatus`.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.DotPreloaderControl
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun SessionSubmittingContent(
    model: SessionModel,
    onCancel: () -> Unit
) {
    // This is the target of the appear animation. It starts at 0 so the first frame draws a
    // transparent backdrop with the sheet pushed off screen.
    val isAppearState = remember { mutableStateOf(0f) }
    // The eased value follows the target. For example, at 0.4 the backdrop alpha is 0.4 * 0.5 =
    // 0.2 and the sheet sits 60% of `maxHeight` below its resting place.
    val isAppearStateValue = animateFloatAsState(isAppearState.value, label = "").value
    // The backdrop alpha is half the animated value, so a fully shown overlay is black at 0.5
    // opacity.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.Black.copy(alpha = isAppearStateValue * 0.5f))
            .clickModified {},
        contentAlignment = Alignment.TopStart
    ) {
        // `maxHeight` here is measured inside the status and navigation bar insets. At an animated
        // value of 0 the offset equals that whole height, which moves the bottom-aligned sheet
        // just out of view.
        BoxWithConstraints(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
        ) {
            // Slides the sheet up from below the screen as the appear animation progresses
            val mainOffset = this.maxHeight * (1f - isAppearStateValue)
            // The sheet has a fixed 395dp height and is anchored to the bottom. It uses the same
            // `mainOffset` as the cancel box, so the two slide together.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .offset(y = mainOffset)
                    .align(Alignment.BottomCenter)
                    .height(395.dp)
                    .fillMaxWidth()
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(
                            topStart = 20.dp,
                            topEnd = 20.dp
                        )
                    )
            ) {
                // A 152dp gap places the dot indicator well below the top edge of the sheet.
                Spacer(modifier = Modifier.height(152.dp))
                DotPreloaderControl(
                    dotCount = model.submittingDotCount,
                    dotIndex = model.submittingDotIndex
                )
                Spacer(modifier = Modifier.height(23.dp))
                Text(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    text = model.submittingText,
                    fontSize = 20.sp,
                    color = Color.Black,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
            // This box has the same bottom alignment and offset as the sheet, so the cancel row is
            // drawn over the sheet's lower part and moves with it.
            Box(
                modifier = Modifier
                    .offset(y = mainOffset)
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
            ) {
                Spacer(modifier = Modifier.height(4.dp))
                // The tap target is 50dp tall and spans the full width. A tap only forwards to
                // `onCancel` and changes no local state.
                Box(
                    modifier = Modifier
                        .height(50.dp)
                        .fillMaxWidth()
                        .clickModified {
                            onCancel()
                        }
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = model.submitCancelText,
                        fontSize = 16.sp,
                        color = ConstantsColors.ERROR,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(modifier = Modifier.height(15.dp))
            }

            // The debug panel is aligned to the top and has no `mainOffset`, so it appears at once
            // instead of sliding in.
            if (model.showDebug) {
                SessionDebugContent(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .align(Alignment.TopCenter),
                    statusList = model.debugStatusList,
                    onSelect = { model.onSwitchStatus(it) }
                )
            }
        }
    }
    // The constant `null` key means this runs once when the content enters composition. Setting
    // the target to 1 then starts the animation from 0.
    LaunchedEffect(null) {
        isAppearState.value = 1f
    }
}
