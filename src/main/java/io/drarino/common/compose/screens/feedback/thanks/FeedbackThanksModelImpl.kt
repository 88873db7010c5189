/*
 * Immutable holder whose equality and copying cover both thanks texts.
 */
package io.drarino.common.compose.screens.feedback.thanks

data class FeedbackThanksModelImpl(
    override val thanks: String,
    override val button: String
) : FeedbackThanksModel
