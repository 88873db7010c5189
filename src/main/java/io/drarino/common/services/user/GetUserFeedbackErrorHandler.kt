/*
 * Passes each error from the feedback request to ApiErrorHandler and returns its
 * Single<UserFeedbackGet>. Unlike the sibling handlers, it calls handleSingleMini rather than
 * handleSingleTrack.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserFeedbackGet
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class GetUserFeedbackErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserFeedbackGet>> {
    override fun apply(throwable: Throwable): Single<UserFeedbackGet> =
        handler.handleSingleMini(throwable)
}
