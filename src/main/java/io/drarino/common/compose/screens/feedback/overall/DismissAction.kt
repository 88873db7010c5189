/*
 * Wraps the screen's onDismiss as a plain no-argument function value.
 */
package io.drarino.common.compose.screens.feedback.overall

internal class DismissAction(private val screen: FeedbackOverallScreen) : () -> Unit {
    override fun invoke() {
        screen.onDismiss()
    }
}
