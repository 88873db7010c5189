/*
 * On each EmptyResponse from a feedback request, stores a freshly built UserFeedbackPut as the
 * feedbackResult preference and ignores the response itself.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.api.EmptyResponse
import io.drarino.common.network.entities.UserFeedbackPut
import io.reactivex.rxjava3.functions.Consumer

internal object PutUserFeedbackSaver : Consumer<EmptyResponse> {

    override fun accept(it: EmptyResponse) {
        Model.shared.preferences.feedbackResult = UserFeedbackPut()
    }
}
