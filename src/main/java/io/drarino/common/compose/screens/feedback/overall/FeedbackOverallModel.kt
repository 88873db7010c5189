/*
 * Declares the overall-feedback screen: fixed localized texts, plus confirmation, rating and
 * comment state that can change. create fills the texts from the shared localization service and
 * passes them in order to FeedbackOverallModelImpl. There is no update method, so callers assign
 * rating, commentValue and surveyConfirmed directly.
 */
package io.drarino.common.compose.screens.feedback.overall

import io.drarino.common.model.Model

interface FeedbackOverallModel {
    val screenHeader: String
    val commentPositive: String
    val commentNegative: String
    val commentPlaceholder: String
    val surveyHeader: String
    val surveyConfirmation: String
    val buttonText: String

    var surveyConfirmed: Boolean
    /**
     * Null stands for no rating chosen, and the implementation starts with null.
     */
    var rating: Int?
    var commentValue: String

    companion object {
        fun create(): FeedbackOverallModel {
            val local = Model.shared.localizationService

            return FeedbackOverallModelImpl(
                local.localizeTextKey("feedback_overall_header"),
                local.localizeTextKey("feedback_overall_commentPositive"),
                local.localizeTextKey("feedback_overall_commentNegative"),
                local.localizeTextKey("feedback_overall_commentPlaceholder"),
                local.localizeTextKey("feedback_overall_surveyHeader"),
                local.localizeTextKey("feedback_overall_surveyConfirmation"),
                local.localizeTextKey("feedback_overall_button"),
            )
        }
    }
}
