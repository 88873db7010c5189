/*
 * Hosts the NPS rating popup and saves the rating once the popup is dismissed. canBeClosed refuses
 * to close until onDismiss has run, but its first call raises dismissSignal, which the popup
 * receives with isDismissible turned off. onDismiss stores and sends the feedback, then shows the
 * thanks screen if isProceed is set, or goes back otherwise.
 */
package io.drarino.common.compose.screens.feedback.nps

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.feedback.thanks.FeedbackThanksScreen
import io.drarino.common.model.Model

class FeedbackNPSScreen : ScreenInterface() {

    private var isDismissed = false
    internal var isProceed = false
    override val tag = ScreenTag.FEEDBACK_NPS
    internal val model = FeedbackNPSModel.create()
    private var dismissSignal by mutableStateOf(false)

    override fun canBeClosed(): Boolean {
        if (!dismissSignal) dismissSignal = true
        return isDismissed
    }

    override val content: @Composable () -> Unit = {
        PopupContent(
            content = PopupBody(this),
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed =  ::onDismiss
        )
    }

    internal fun onDismiss() {
        isDismissed = true
        val feedbackResult = Model.shared.preferences.feedbackResult
        // Copies the existing answers so earlier entries survive. With no rating, the map is
        // written back unchanged.
        val answer = feedbackResult.answer?.toMutableMap() ?: mutableMapOf()
        model.rating?.let {
            answer["npc"] = it
        }
        feedbackResult.answer = answer
        Model.shared.preferences.feedbackResult = feedbackResult

        Model.shared.userService.sendUserFeedback()
        // Only the enabled next button sets isProceed.
        if (isProceed) {
            Model.shared.router.screenReplaceTop(FeedbackThanksScreen())
        } else {
            Model.shared.router.onBack()
        }
    }
}
