/*
 * Describes the feedback thanks screen's header and button texts; create fills both once, at call
 * time, by resolving fixed keys through the shared model's localization service.
 */
package io.drarino.common.compose.screens.feedback.thanks

import io.drarino.common.model.Model

interface FeedbackThanksModel {

    companion object {
        fun create(): FeedbackThanksModel {
            val localizationService = Model.shared.localizationService
            return FeedbackThanksModelImpl(
                thanks = localizationService.localizeTextKey("feedback_thanks_header"),
                button = localizationService.localizeTextKey("feedback_thanks_button")
            )
        }
    }

    val thanks: String

    val button: String

}
