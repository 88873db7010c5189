/*
 * Marks the screen as proceeding, then asks the shared router to go back.
 */
package io.drarino.common.compose.screens.feedback.overall

import io.drarino.common.model.Model

internal class ProceedAndBack(
    private val screen: FeedbackOverallScreen
) : () -> Unit {
    override fun invoke() {
        // This is set first, so the flag already holds when onBack is called.
        screen.isProceed = true
        Model.shared.router.onBack()
    }
}
