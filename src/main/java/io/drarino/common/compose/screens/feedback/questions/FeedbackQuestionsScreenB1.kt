/*
 * Shows the first block of feedback questions as a scrollable popup and records the user's
 * ratings. The action button stays inactive until every question has a rating. Pressing it while
 * inactive marks the unanswered questions and may scroll up to the first of them. Pressing it
 * while active sets isProceed and asks the router to go back, and the close icon asks the same
 * without setting the flag. canBeClosed starts the popup's dismissal through dismissSignal, and
 * onDismiss runs when PopupContent reports it is done. onDismiss then saves the ratings and, based
 * on isProceed, opens the second block or sends the feedback and leaves.
 */
package io.drarino.common.compose.screens.feedback.questions

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import io.drarino.common.model.Model
import io.drarino.turbo.R
import kotlinx.coroutines.launch

class FeedbackQuestionsScreenB1(
    val model: FeedbackQuestionsModel
) : ScreenInterface() {

    override val tag = ScreenTag.FEEDBACK_QUESTIONS_B1

    /**
     * Stays false until onDismiss runs, so canBeClosed keeps refusing the close while the popup's
     * dismissal is still under way.
     */
    private var isDismissed = false
    /**
     * This is Compose state, so setting it recomposes the popup with isDismissible false and
     * dismissSignal true, which starts the close. isDismissed is a plain flag read only by canBeClosed.
     */
    private var dismissSignal by mutableStateOf(false)

    /**
     * Read only in onDismiss, after the popup is gone. It is true only when the close came from
     * the active button, and it chooses between opening the next block and finishing.
     */
    var isProceed = false

    override val content: @Composable () -> Unit = {

        var popupHeight by remember { mutableStateOf(0.dp) }
        val popupHeightMax = popupHeight * 0.8f

        val scrollState = rememberScrollState()
        val density = LocalDensity.current.density
        val coroutineScope = rememberCoroutineScope()

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // popupHeight starts at 0.dp, so the question column has zero height until this
            // measurement lands. The check skips the state write when the height has not changed.
            // For example, with a maxHeight of 800dp, popupHeightMax becomes 640dp.
            if (popupHeight != this.maxHeight) popupHeight = this.maxHeight
        }

        PopupContent(
            content = {

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .height(popupHeightMax)
                        .verticalScroll(scrollState),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {

                    Spacer(Modifier.height(60.dp))

                    if (model.warningVisible) {
                        Text(
                            text = model.warning,
                            modifier = Modifier
                                .padding(horizontal = 42.dp)
                                .fillMaxWidth(),
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(30.dp))
                    }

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

                    // A divider with 30dp of space on each side goes between items only, so none
                    // follows the last question.
                    model.questions.forEachIndexed { index, item ->

                        // MARK: -  Question Item

                        FeedbackQuestionItemContent(item)

                        // MARK: -  Separator

                        if (index < model.questions.count() - 1) {

                            Spacer(Modifier.height(30.dp))

                            Divider(
                                modifier = Modifier
                                    .padding(horizontal = 42.dp)
                                    .fillMaxWidth(),
                                color = Color.Black.copy(alpha = 0.1f),
                                thickness = 1.dp
                            )

                            Spacer(Modifier.height(30.dp))
                        }
                    }

                    Spacer(Modifier.height(40.dp))

                    // An empty question list also makes the button active, because any() on an
                    // empty list returns false.
                    val isButtonActive = !model.questions.any { it.rating == null }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 42.dp)
                            .height(50.dp)
                            .background(color = if (isButtonActive) ConstantsColors.LIFTED_BLUE else ConstantsColors.CLOUDY_BLUE_THREE, shape = RoundedCornerShape(25.dp))
                            .clickModified(
                                onClick = {
                                    if (isButtonActive) {
                                        
                                        // This must be set before onBack so that onDismiss, which
                                        // runs later, takes the next-block path.
                                        isProceed = true
                                        Model.shared.router.onBack()
                                    } else {

                                        // Mark unanswered questions and scroll to the first of them
                                        model.questions.forEach { it.isError = it.rating == null }
                                        // Every question's isError is first rewritten from its
                                        // current rating. Questions answered since the last press
                                        // lose their mark here as well.
                                        val firstErrorIndex = model.questions.indexOfFirst { it.isError }
                                        // Only an unanswered question among the first three
                                        // triggers a scroll. If the first one sits at index 3 or
                                        // later, the list is marked but stays where it is.
                                        if (firstErrorIndex <= 2) {
                                            // The offset is in pixels, cut to a whole number after
                                            // multiplying. For example, index 1 at density 2.75
                                            // gives (1 * 140 + 200) * 2.75 = 935.
                                            val errorOffset = ((firstErrorIndex * 140 + 200) * density).toInt()
                                            // The scroll is a suspend call, so it runs in the
                                            // composition's coroutine scope rather than inside the
                                            // click handler itself.
                                            coroutineScope.launch { scrollState.animateScrollTo(errorOffset) }
                                        }
                                    }
                                }
                            )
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
                        .clickModified(false) {  }
                ) {

                    // A short rounded bar, 54dp wide and 6dp thick, sits 10dp below the top edge.
                    // The surrounding Box is drawn after the column, so it lies on top of the
                    // column's upper area.
                    Divider(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 10.dp)
                            .width(54.dp)
                            .clip(RoundedCornerShape(3.dp)),
                        color = Color.Black.copy(alpha = 0.1f),
                        thickness = 6.dp
                    )

                    // This close path leaves isProceed false, so onDismiss sends the feedback
                    // instead of opening the next block.
                    Image(
                        painter = painterResource(R.drawable.ic_station_popups_close),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .clickModified { Model.shared.router.onBack() }
                    )
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = { onDismiss() }
        )
    }

    /**
     * Only the first call raises dismissSignal. This call returns false, and so does every call
     * until onDismiss sets isDismissed, which then lets the close go through.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) dismissSignal = true
        return isDismissed
    }

    /**
     * Passed to PopupContent as onDismissed, so it runs once the popup reports that it has closed.
     */
    fun onDismiss() {
        isDismissed = true

        val result = Model.shared.preferences.feedbackResult
        // Starts from a mutable copy of the answers already stored, or from an empty map when
        // there are none, so answers from other blocks are kept.
        val answer = result.answer?.toMutableMap() ?: mutableMapOf()

        // A rated question overwrites any earlier answer under the same id. An unrated question
        // leaves its earlier entry as it was.
        model.questions.forEach { question ->
            question.rating?.let { rating -> answer[question.id] = rating }
        }
        result.answer = answer
        // The result is written back as a whole, which stores the merged map in preferences.
        Model.shared.preferences.feedbackResult = result

        if (isProceed) {

            // If block2 is null, the next screen is built with an empty item list. Its button is
            // then active at once, since the list holds no unrated questions.
            val questions = Model.shared.preferences.feedback.questions.block2 ?: emptyList()
            val items = questions.map { question -> FeedbackQuestionItemModel.create(question) }
            val model = FeedbackQuestionsModel.create(2, items)
            val screen = FeedbackQuestionsScreenB2(model)

            // The next block replaces this screen on top of the stack, so it is not pushed above
            // it.
            Model.shared.router.screenReplaceTop(screen)
        } else {

            // Reached when the popup was closed without the active button, including through the
            // close icon. The feedback saved so far is sent, and then the router goes back.
            Model.shared.userService.sendUserFeedback()
            Model.shared.router.onBack()
        }
    }
}
