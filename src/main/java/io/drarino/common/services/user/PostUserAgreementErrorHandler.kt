/*
 * Passes a failure from posting the user agreement to ApiErrorHandler and returns its
 * Single<EmptyResponse> as the replacement result.
 */
package io.drarino.common.services.user

import io.drarino.common.network.api.EmptyResponse
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class PostUserAgreementErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<EmptyResponse>> {
    override fun apply(error: Throwable): Single<EmptyResponse> {
        return handler.handleSingleTrack(error)
    }
}
