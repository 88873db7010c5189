/*
 * Maps received feedback to Unit, so callers learn only that the request finished, not what it
 * returned.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserFeedbackGet
import io.reactivex.rxjava3.functions.Function

/**
 * Ignore the received feedback.
 */
internal object IgnoreFeedback : Function<UserFeedbackGet, Unit> {
    override fun apply(feedback: UserFeedbackGet) = Unit
}
