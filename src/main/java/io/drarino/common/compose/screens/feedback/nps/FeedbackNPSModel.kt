/*
 * Declares the NPS feedback step: fixed localized texts, plus rating, slider and error state that
 * can change. create reads each text from the shared localization service and passes the texts in
 * order to FeedbackNPSModelImpl, which owns the changing state.
 */
package io.drarino.common.compose.screens.feedback.nps

import io.drarino.common.model.Model

interface FeedbackNPSModel {
    val page: String
    val questionsHeader: String
    val question: String
    val ratingNegative: String
    val ratingPositive: String
    val button: String

    var rating: Int?
    var ratingSlider: Float
    var isError: Boolean

    fun updateWithSlider(value: Float)

    companion object {
        fun create(): FeedbackNPSModel {
            val local = Model.shared.localizationService

            val pageString = local.localizeTextKey("feedback_pager")
            // The localized pager template gets "3" as its only format argument, so the template
            // needs one matching placeholder.
            val page = String.format(pageString, "3")

            return FeedbackNPSModelImpl(
                page,
                local.localizeTextKey("feedback_nps_header"),
                local.localizeTextKey("feedback_nps_question"),
                local.localizeTextKey("feedback_nps_negative"),
                local.localizeTextKey("feedback_nps_positive"),
                local.localizeTextKey("feedback_nps_button"),
            )
        }
    }
}
