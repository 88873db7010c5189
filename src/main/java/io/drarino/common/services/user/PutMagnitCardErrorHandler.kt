/*
 * Adapts an ApiErrorHandler into an RxJava error function, so a failed Magnit card request is
 * handed to handleSingleTrack and its resulting Single is returned.
 */
package io.drarino.common.services.user

import io.drarino.common.network.api.EmptyResponse
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class PutMagnitCardErrorHandler(
    private val handler: ApiErrorHandler
) : Function<Throwable, Single<EmptyResponse>> {

    override fun apply(throwable: Throwable): Single<EmptyResponse> = handler.handleSingleTrack(throwable)
}
