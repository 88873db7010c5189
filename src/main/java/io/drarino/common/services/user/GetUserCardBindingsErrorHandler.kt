/*
 * Passes each error from the card-bindings request to the shared ApiErrorHandler through
 * handleSingleTrack and returns the resulting Single<UserCardBindings> to the stream.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class GetUserCardBindingsErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserCardBindings>> {
    override fun apply(throwable: Throwable): Single<UserCardBindings> =
        handler.handleSingleTrack(throwable)
}
