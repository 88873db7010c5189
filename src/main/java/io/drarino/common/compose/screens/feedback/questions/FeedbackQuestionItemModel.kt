/*
 * Describes one feedback rating question and builds it: create looks up the localized question and
 * both slider end labels through the shared localization service, then passes them to
 * FeedbackQuestionItemModelImpl with the raw question key kept as id.
 */
package io.drarino.common.compose.screens.feedback.questions

import io.drarino.common.model.Model

interface FeedbackQuestionItemModel {
    val id: String
    val question: String       // localized question
    var rating: Int?           // slider result
    val ratingPositive: String // localized slider text
    val ratingNegative: String // localized slider text
    var ratingSlider: Float    // slider position
    var isError: Boolean       // error marker
    /**
     * In FeedbackQuestionItemModelImpl this sets rating, ratingSlider and isError together.
     */
    fun updateWithSlider(value: Float)

    companion object {
        fun create(question: String): FeedbackQuestionItemModel {
            val localizationService = Model.shared.localizationService
            // build and fetch texts
            val localizedQuestion = localizationService.localizeTextKey("feedback_question_$question")
            val ratingNegative = localizationService.localizeTextKey("feedback_questions_negative")
            val ratingPositive = localizationService.localizeTextKey("feedback_questions_positive")
            return FeedbackQuestionItemModelImpl(question, localizedQuestion, ratingPositive, ratingNegative)
        }
    }
}
