/*
 * Holds one question's answer in Compose mutable state, so composables reading rating,
 * ratingSlider or isError recompose when updateWithSlider changes them; rating starts null with
 * the slider centered.
 */
package io.drarino.common.compose.screens.feedback.questions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.round

data class FeedbackQuestionItemModelImpl(
    override val id: String,
    override val question: String,
    override val ratingPositive: String,
    override val ratingNegative: String,
) : FeedbackQuestionItemModel {

    /**
     * These state properties are outside the constructor, so data-class equality and copy ignore
     * them.
     */
    override var rating by mutableStateOf<Int?>(null)
    override var ratingSlider by mutableStateOf(0.5f)
    override var isError by mutableStateOf(false)

    override fun updateWithSlider(value: Float) {
        // update the values when the slider was moved and mark the question as valid
        rating = round(value * 4).toInt() + 1
        ratingSlider = value
        isError = false
    }
}
