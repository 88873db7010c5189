/*
 * Shows a feedback popup with a list of rated questions, a Done button, a top bar and a close
 * button, and stores the ratings once the popup has been dismissed. Done proceeds only when every
 * question has a rating. Otherwise it flags the unrated questions and may scroll toward the first
 * one. canBeClosed raises dismissSignalState, which PopupContent receives, and PopupContent's
 * onDismissed callback runs onDismiss. onDismiss merges the ratings into the stored feedback
 * result, then opens FeedbackNPSScreen in place of this screen if isProceed is set, or sends the
 * feedback and goes back.
 */
package io.drarino.common.compose.screens.feedback.questions

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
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
import io.drarino.common.compose.screens.feedback.nps.FeedbackNPSScreen
import io.drarino.common.model.Model
import io.drarino.turbo.R

import kotlinx.coroutines.launch

class FeedbackQuestionsScreenB2(internal val model: FeedbackQuestionsModel): ScreenInterface() {

    override val tag = ScreenTag.FEEDBACK_QUESTIONS_B2

    /**
     * Held in Compose state so that changing it recomposes content and hands PopupContent new
     * isDismissible and dismissSignal values. Nothing in this class sets it back to false.
     */
    private var dismissSignalState by mutableStateOf(false)
    /**
     * Plain field, set only in onDismiss. canBeClosed returns it, so closing is refused until
     * PopupContent has reported the dismissal.
     */
    private var isDismissed = false
    /**
     * Set only by the Done button when all questions are rated. onDismiss reads it to choose
     * between the NPS screen and sending feedback.
     */
    internal var isProceed = false

    /**
     * Closing takes two calls. The first only sets dismissSignalState, which PopupContent receives
     * as dismissSignal. This returns false until onDismiss has set isDismissed.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignalState) {
            dismissSignalState = true
        }
        return isDismissed
    }

    override val content: @Composable () -> Unit = {
        val popupMaxHeight = remember { mutableStateOf(0.dp) }
        val scrollState = rememberScrollState()
        val density = LocalDensity.current.density
        val scope = rememberCoroutineScope()

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // BoxWithConstraints reports the full height available, and the Column below takes 80%
            // of it. On the first composition popupMaxHeight is still 0.dp, so the Column has zero
            // height until this write to state causes a recomposition. The comparison skips the
            // write when the height is unchanged.
            if (popupMaxHeight.value != maxHeight) {
                popupMaxHeight.value = maxHeight
            }
        }

        PopupContent(
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .height(popupMaxHeight.value * 0.8f)
                        .verticalScroll(state = scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Keeps the first text below the bar Box, which is drawn after this Column at
                    // the same TopCenter position and so sits over it.
                    Spacer(modifier = Modifier.height(60.dp))

                    // warning
                    if (model.warningVisible) {
                        Text(
                            text = model.warning,
                            modifier = Modifier
                                .padding(
                                    horizontal = 42.dp
                                )
                                .fillMaxWidth(),
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(30.dp))
                    }

                    // page
                    Text(
                        text = model.page,
                        modifier = Modifier
                            .padding(
                                horizontal = 42.dp
                            )
                            .fillMaxWidth(),
                        color = Color(0xFFB7C0CF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(6.dp))

                    // header
                    Text(
                        text = model.questionsHeader,
                        modifier = Modifier
                            .padding(
                                horizontal = 42.dp
                            )
                            .fillMaxWidth(),
                        color = Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(40.dp))

                    // questions
                    model.questions.forEachIndexed { index, item ->
                        FeedbackQuestionItemContent(
                            model = item
                        )
                        // Divides items but adds nothing after the last one. With three questions,
                        // indices 0 and 1 get a divider and index 2 does not. An empty list draws
                        // no items and no dividers.
                        if (index < model.questions.size - 1) {
                            Spacer(modifier = Modifier.height(30.dp))
                            Divider(
                                modifier = Modifier
                                    .padding(
                                        horizontal = 42.dp
                                    )
                                    .fillMaxWidth(),
                                color = Color.Black.copy(
                                    alpha = 0.1f
                                ),
                                thickness = 1.dp
                            )
                            Spacer(modifier = Modifier.height(30.dp))
                        }
                    }

                    Spacer(modifier = Modifier.height(40.dp))

                    // button
                    val showError = model.questions.any { it.rating == null }
                    val doneModifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 42.dp)
                        .height(50.dp)
                        .background(
                            color = if (!showError) {
                                ConstantsColors.LIFTED_BLUE
                            } else {
                                ConstantsColors.CLOUDY_BLUE_THREE
                            },
                            shape = RoundedCornerShape(25.dp)
                        )
                        .clickModified {
                            if (!showError) {
                                // Set before onBack so that onDismiss, which runs later through
                                // PopupContent, replaces this screen with the NPS screen instead
                                // of sending feedback.
                                isProceed = true
                                Model.shared.router.onBack()
                            } else {
                                // Sets isError for every question, so questions that are now rated
                                // have an earlier error cleared.
                                model.questions.forEach {
                                    it.isError = it.rating == null
                                }
                                val firstErrorIndex = model.questions.indexOfFirst { it.isError }
                                // Scrolls only when the first unrated question is at index 0, 1 or
                                // 2. A later error is flagged without scrolling.
                                if (firstErrorIndex <= 2) {
                                    // Fixed estimates in dp, one per question item and one for the
                                    // block above the questions, not measured sizes. The
                                    // multiplication by density converts them to the pixels that
                                    // ScrollState uses.
                                    val itemHeight = 140
                                    val infoHeight = 200
                                    // Example: firstErrorIndex 1 on density 2.75 gives (1 * 140 +
                                    // 200) * 2.75 = 935 px. The fraction is dropped only after
                                    // multiplying.
                                    val heightScroll = ((firstErrorIndex * itemHeight + infoHeight) * density).toInt()
                                    // animateScrollTo is a suspend function, so it runs in the
                                    // composition's coroutine scope instead of in the click
                                    // handler.
                                    scope.launch {
                                        scrollState.animateScrollTo(heightScroll)
                                    }
                                }
                            }
                        }
                    Box(
                        modifier = doneModifier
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

                    Spacer(modifier = Modifier.height(20.dp))
                }

                // bar
                val barModifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .clickModified(false) { }
                Box(
                    modifier = barModifier
                ) {
                    Divider(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 10.dp)
                            .width(54.dp)
                            .clip(RoundedCornerShape(3.dp)),
                        color = Color.Black.copy(
                            alpha = 0.1f
                        ),
                        thickness = 6.dp
                    )

                    // close button
                    Image(
                        painter = painterResource(R.drawable.ic_station_popups_close),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .clickModified {
                                // Leaves isProceed false, so the dismissal that follows sends the
                                // feedback and goes back instead of opening the NPS screen.
                                Model.shared.router.onBack()
                            }
                    )
                }
            },
            isDismissible = !dismissSignalState,
            dismissSignal = dismissSignalState,
            onDismissed = {
                onDismiss()
            }
        )
    }

    /**
     * Runs from PopupContent's onDismissed. It unblocks canBeClosed first, then saves the answers
     * and chooses the next screen.
     */
    private fun onDismiss() {
        isDismissed = true

        // save result
        val feedbackResult = Model.shared.preferences.feedbackResult
        // Starts from the answers already stored, copied into a new mutable map, or from an empty
        // map when there are none. Ids whose question is still unrated keep any earlier stored
        // value. If two questions share an id, the later one in the list wins.
        val result = feedbackResult.answer?.toMutableMap() ?: mutableMapOf()
        model.questions.forEach {
            it.rating?.let { value ->
                result[it.id] = value
            }
        }
        feedbackResult.answer = result
        // The whole result object is assigned back to preferences once answer has been replaced
        // with the merged map.
        Model.shared.preferences.feedbackResult = feedbackResult

        if (isProceed) {
            // Proceeding replaces this screen on top of the stack with the NPS screen.
            // sendUserFeedback is not called on this path.
            Model.shared.router.screenReplaceTop(FeedbackNPSScreen())
        } else {
            // Reached when the popup is closed without Done, for example through the close button.
            // The feedback gathered so far is sent and the router goes back.
            Model.shared.userService.sendUserFeedback()
            Model.shared.router.onBack()
        }
    }
}
