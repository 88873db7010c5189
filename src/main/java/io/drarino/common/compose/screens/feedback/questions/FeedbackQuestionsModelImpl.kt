/*
 * Read-only holder of one question page's texts, page index and question items, with data-class
 * equality over all seven fields.
 */
package io.drarino.common.compose.screens.feedback.questions

data class FeedbackQuestionsModelImpl(
    override val warningVisible: Boolean,
    override val warning: String,
    override val pageIndex: Int,
    override val page: String,
    override val questionsHeader: String,
    override val questions: List<FeedbackQuestionItemModel>,
    override val button: String,
): FeedbackQuestionsModel
