/*
 * Passes a card binding post failure to ApiErrorHandler and returns its
 * Single<UserCardBindingResult>, which stands in for the failed binding result downstream.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserCardBindingResult
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class PostUserCardBindingsErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserCardBindingResult>> {
    override fun apply(error: Throwable): Single<UserCardBindingResult> {
        return handler.handleSingleTrack(error)
    }
}
