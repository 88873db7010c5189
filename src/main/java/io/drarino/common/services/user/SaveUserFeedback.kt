/*
 * Stores each received UserFeedbackGet in shared preferences. It assigns the feedback property
 * directly, where the sibling consumers set a .value field.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFeedbackGet
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserFeedback : Consumer<UserFeedbackGet> {
    override fun accept(feedback: UserFeedbackGet) {
        Model.shared.preferences.feedback = feedback
    }
}
