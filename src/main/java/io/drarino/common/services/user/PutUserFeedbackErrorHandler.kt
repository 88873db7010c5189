/*
 * Adapts an ApiErrorHandler into an RxJava error function, so a failed user feedback request is
 * handed to handleSingleMini and its resulting Single is returned.
 */
package io.drarino.common.services.user

import io.drarino.common.network.api.EmptyResponse
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class PutUserFeedbackErrorHandler(
    private val handler: ApiErrorHandler
) : Function<Throwable, Single<EmptyResponse>> {

    override fun apply(throwable: Throwable): Single<EmptyResponse> = handler.handleSingleMini(throwable)
}
