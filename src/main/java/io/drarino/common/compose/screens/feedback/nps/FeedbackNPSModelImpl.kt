/*
 * Holds the NPS state in Compose mutable state, so any view reading rating, slider position or the
 * error flag recomposes when updateWithSlider changes them.
 */
package io.drarino.common.compose.screens.feedback.nps

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.round

data class FeedbackNPSModelImpl(
    override val page: String,
    override val questionsHeader: String,
    override val question: String,
    override val ratingNegative: String,
    override val ratingPositive: String,
    override val button: String,
) : FeedbackNPSModel {
    override var rating: Int? by mutableStateOf(null)
    override var ratingSlider: Float by mutableStateOf(0.5f)
    override var isError: Boolean by mutableStateOf(false)

    override fun updateWithSlider(value: Float) {
        // Maps a 0..1 slider onto 1..10, for example 0.5 gives round(4.5)=4 (ties go to even) plus
        // 1, so 5, and 1.0 gives 10.
        rating = round(9f * value).toInt() + 1
        ratingSlider = value

        isError = false
    }
}
