/*
 * Keeps the overall-feedback state in Compose mutable state so screens recompose on change. Only
 * the constructor texts count toward data-class equality and copy.
 */
package io.drarino.common.compose.screens.feedback.overall

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class FeedbackOverallModelImpl(
    override val screenHeader: String,
    override val commentPositive: String,
    override val commentNegative: String,
    override val commentPlaceholder: String,
    override val surveyHeader: String,
    override val surveyConfirmation: String,
    override val buttonText: String,
) : FeedbackOverallModel {
    /**
     * The state starts unconfirmed, unrated and with an empty comment.
     */
    override var surveyConfirmed: Boolean by mutableStateOf(false)
    override var rating: Int? by mutableStateOf(null)
    override var commentValue: String by mutableStateOf("")
}
