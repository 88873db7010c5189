/*
 * Runs the first survey page as a screen built on PopupContent. The content lets the user pick a
 * rating icon, write a comment once rated, toggle consent, and press a button that is enabled only
 * with a rating. Every close goes through the same steps: canBeClosed raises dismissSignal and the
 * popup hides, then onDismiss sets isDismissed, saves the rating and comment, and picks the next
 * screen from isProceed and the consent flag. The model is created once per screen and read on
 * every composition.
 */
package io.drarino.common.compose.screens.feedback.overall

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.TextFieldModified
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.feedback.questions.FeedbackQuestionItemModel
import io.drarino.common.compose.screens.feedback.questions.FeedbackQuestionsModel
import io.drarino.common.compose.screens.feedback.questions.FeedbackQuestionsScreenB1
import io.drarino.common.compose.screens.feedback.thanks.FeedbackThanksScreen
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * First page of the survey: an overall rating of 1 to 5, a comment, and consent to answer the
 * question blocks. With consent the button leads to FeedbackQuestionsScreenB1, without it the
 * answers are sent and FeedbackThanksScreen follows.
 */
class FeedbackOverallScreen : ScreenInterface() {

    override val tag = ScreenTag.FEEDBACK_OVERALL

    /**
     * Turns true only in onDismiss; canBeClosed returns it.
     */
    private var isDismissed = false
    /**
     * Created once with the screen; the content reads and writes its fields, and onDismiss reads
     * the rating, comment and consent from it.
     */
    internal val model = FeedbackOverallModel.create()
    /**
     * Starts false; canBeClosed raises it once and nothing lowers it. The content passes its
     * inverse as isDismissible, so once hiding starts the popup can no longer be dragged or tapped
     * away.
     */
    private var dismissSignal by mutableStateOf(false)

    /**
     * Set by ProceedAndBack. It stays false when the close icon, a drag or back is used.
     */
    var isProceed = false

    /**
     * Index i holds the icon for rating i + 1, so the five entries give ratings 1 to 5 in
     * left-to-right order.
     */
    private val rateIcons = listOf(
        R.drawable.ic_rate_1,
        R.drawable.ic_rate_2,
        R.drawable.ic_rate_3,
        R.drawable.ic_rate_4,
        R.drawable.ic_rate_5
    )

    /**
     * The first call only raises dismissSignal and returns false. It returns true only after
     * onDismiss has run, so closing waits for the popup's own dismissal.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) dismissSignal = true
        return isDismissed
    }

    /**
     * popupHeight is the height available to the full-size BoxWithConstraints; the column below
     * caps itself at 80% of it and scrolls beyond that.
     */
    override val content: @Composable () -> Unit = {

        var popupHeight by remember { mutableStateOf(0.dp) }

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Writing state inside BoxWithConstraints happens during layout, so the comparison
            // writes only when the height changes. The remembered value starts at 0.dp, so the
            // column's cap is 0.dp until the measured height is written; with an 800dp maximum the
            // cap becomes 640dp.
            if (popupHeight != this.maxHeight) popupHeight = this.maxHeight
        }

        PopupContent(
            content = {

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .heightIn(max = popupHeight * 0.8f)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {

                    Spacer(Modifier.height(60.dp))

                    Text(
                        text = model.screenHeader,
                        modifier = Modifier
                            .padding(horizontal = 42.dp)
                            .fillMaxWidth(),
                        color = Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(30.dp))

                    // One icon per rating; once a rating is chosen the others are dimmed.
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 42.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Each tap sets the rating directly; tapping the chosen icon again keeps
                        // the same rating, as nothing clears it.
                        rateIcons.forEachIndexed { index, iconResId ->
                            val rating = index + 1
                            // With rating 3 chosen, icons 1, 2, 4 and 5 draw at alpha 0.3 and icon
                            // 3 at full alpha; with no rating, all five are at full alpha.
                            Image(
                                painter = painterResource(iconResId),
                                contentDescription = null,
                                modifier = Modifier
                                    .alpha(if (model.rating == null || model.rating == rating) 1f else 0.3f)
                                    .clickModified { model.rating = rating }
                            )
                        }
                    }

                    // The comment is asked for once there is a rating; 4 and 5 ask what was liked.
                    val rating = model.rating
                    // The local copy of model.rating lets the comparison below use a plain Int;
                    // with rating 3 the negative prompt shows, and with 4 the positive one.
                    if (rating != null) {

                        Spacer(Modifier.height(30.dp))

                        Text(
                            text = if (rating >= 4) model.commentPositive else model.commentNegative,
                            modifier = Modifier
                                .padding(horizontal = 42.dp)
                                .fillMaxWidth(),
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(10.dp))

                        // No label is passed, so TextFieldModified uses its no-label padding. The
                        // field shows model.commentValue, so each keystroke appears only through
                        // the write in onValueChange. The placeholder builds
                        // CommentPlaceholderText for this screen and calls it.
                        TextFieldModified(
                            value = model.commentValue,
                            onValueChange = { model.commentValue = it },
                            modifier = Modifier
                                .padding(horizontal = 42.dp)
                                .fillMaxWidth(),
                            textStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
                            placeholder = { CommentPlaceholderText(this@FeedbackOverallScreen)() },
                            colors = TextFieldDefaults.textFieldColors(
                                textColor = Color.Black,
                                backgroundColor = Color.Transparent,
                                cursorColor = ConstantsColors.LIFTED_BLUE,
                                focusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
                                unfocusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
                                placeholderColor = ConstantsColors.CLOUDY_BLUE_THREE
                            )
                        )
                    }

                    Spacer(Modifier.height(30.dp))

                    Text(
                        text = model.surveyHeader,
                        modifier = Modifier
                            .padding(horizontal = 42.dp)
                            .fillMaxWidth(),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(10.dp))

                    // The whole row, icon and text, flips surveyConfirmed on each tap.
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 42.dp)
                            .fillMaxWidth()
                            .clickModified { model.surveyConfirmed = !model.surveyConfirmed },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checked or unchecked icon follows surveyConfirmed on every
                        // composition.
                        Image(
                            painter = painterResource(
                                if (model.surveyConfirmed) R.drawable.ic_rate_checked else R.drawable.ic_rate_unchecked
                            ),
                            contentDescription = null
                        )

                        Spacer(Modifier.width(10.dp))

                        Text(
                            text = model.surveyConfirmation,
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Start
                        )
                    }

                    Spacer(Modifier.height(40.dp))

                    // The button is active only once a rating is chosen.
                    val isButtonActive = model.rating != null
                    // enabled is tied to the rating here, so with no rating clickModified ignores
                    // taps and ProceedAndBack is never built into a call.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 42.dp)
                            .height(50.dp)
                            .background(color = if (isButtonActive) ConstantsColors.LIFTED_BLUE else ConstantsColors.CLOUDY_BLUE_THREE, shape = RoundedCornerShape(25.dp))
                            .clickModified(enabled = isButtonActive, onClick = ProceedAndBack(this@FeedbackOverallScreen))
                    ) {
                        Text(
                            text = model.buttonText,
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
                ) {

                    Divider(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 10.dp)
                            .width(54.dp)
                            .clip(RoundedCornerShape(3.dp)),
                        color = Color.Black.copy(alpha = 0.1f),
                        thickness = 6.dp
                    )

                    // A close from here ends in onDismiss's go-back branch, which still sends the
                    // answers.
                    Image(
                        painter = painterResource(R.drawable.ic_station_popups_close),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .clickModified(onClick = NavigateBack)
                    )
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = DismissAction(this)
        )
    }

    /**
     * isDismissed is set first, so canBeClosed returns true from then on, including during the
     * router calls below.
     */
    fun onDismiss() {
        isDismissed = true

        // The rating and comment are stored only when a rating was chosen, so closing without one
        // keeps what is stored.
        val feedbackResult = Model.shared.preferences.feedbackResult
        // With rating 4 and an empty comment, overallRating becomes 4 and feedback becomes the
        // empty string, replacing any earlier comment.
        model.rating?.let {
            feedbackResult.overallRating = it
            feedbackResult.feedback = model.commentValue
        }
        // The result object is written back to preferences in every case, changed or not.
        Model.shared.preferences.feedbackResult = feedbackResult

        // With consent the first question block replaces this page and nothing is sent yet.
        // Otherwise the answers are sent here.
        if (isProceed && model.surveyConfirmed) {
            // A missing block1 becomes an empty list, so the first question screen still replaces
            // this page, with no items.
            val questions = Model.shared.preferences.feedback.questions.block1 ?: emptyList()
            val items = questions.map { question -> FeedbackQuestionItemModel.create(question) }
            // This local model shadows the screen's model property within this branch.
            val model = FeedbackQuestionsModel.create(1, items)
            Model.shared.router.screenReplaceTop(FeedbackQuestionsScreenB1(model))
        } else {
            // Sending happens in both remaining cases: isProceed with no consent, and any close
            // without ProceedAndBack, whatever the consent flag.
            Model.shared.userService.sendUserFeedback()
            if (isProceed) {
                // Proceeding without consent replaces this page with the thanks screen.
                Model.shared.router.screenReplaceTop(FeedbackThanksScreen())
            } else {
                // A close by icon, drag or back goes back instead, after the answers were sent.
                Model.shared.router.onBack()
            }
        }
    }
}
