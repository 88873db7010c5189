/*
 * Next-button handler. When enabled, it marks the screen to proceed and calls the router's onBack.
 * Otherwise it sets the error flag exactly when no rating exists.
 */
package io.drarino.common.compose.screens.feedback.nps

import io.drarino.common.model.Model

internal class NextButtonAction(
    private val isEnabled: Boolean,
    private val screen: FeedbackNPSScreen
) : () -> Unit {

    override fun invoke() {
        if (isEnabled) {
            screen.isProceed = true
            Model.shared.router.onBack()
        } else {
            screen.model.isError = screen.model.rating == null
        }
    }
}
