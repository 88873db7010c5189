package io.drarino.common.services.user

import io.drarino.common.network.entities.UserFeedbackGet
import io.reactivex.rxjava3.functions.Function

/**
 * In case of an error present empty feedback response.
 */
internal object FeedbackFallback : Function<Throwable, UserFeedbackGet> {
    /**
     * Any error becomes a default-constructed feedback, so the stream continues instead of
     * failing.
     */
    override fun apply(throwable: Throwable) = UserFeedbackGet()
}
