/*
 * Assembles one page of the feedback question screen: create fetches the localized warning,
 * header, button and pager texts, fills the page number into the pager pattern, and passes
 * everything with the given items to FeedbackQuestionsModelImpl.
 */
package io.drarino.common.compose.screens.feedback.questions

import io.drarino.common.model.Model

interface FeedbackQuestionsModel {
    val warningVisible: Boolean
    val warning: String            // warning text
    val pageIndex: Int             // current page index
    val page: String               // page text
    val questionsHeader: String    // header text
    val questions: List<FeedbackQuestionItemModel> // question items
    val button: String             // button text

    companion object {
        fun create(index: Int, questions: List<FeedbackQuestionItemModel>): FeedbackQuestionsModel {
            val localizationService = Model.shared.localizationService
            // fetch localized text and build page string
            val page = localizationService.localizeTextKey("feedback_pager")
            // The warning is visible only for page index 1; every other index hides it, although
            // its text is still fetched.
            val warningVisible = index == 1
            val warning = localizationService.localizeTextKey("feedback_questions_warning")
            // The index is passed as a string, so a pattern such as "Page %s" gives "Page 2" for
            // index 2.
            val pageText = page.format(index.toString())
            val questionsHeader = localizationService.localizeTextKey("feedback_questions_header")
            val button = localizationService.localizeTextKey("feedback_questions_button")
            return FeedbackQuestionsModelImpl(
                warningVisible,
                warning,
                index,
                pageText,
                questionsHeader,
                questions,
                button,
            )
        }
    }
}
