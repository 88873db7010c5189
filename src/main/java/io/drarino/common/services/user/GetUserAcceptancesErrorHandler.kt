/*
 * Passes each error from the user-acceptances request to the shared ApiErrorHandler through
 * handleSingleTrack and returns the resulting Single<UserAcceptances>.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class GetUserAcceptancesErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserAcceptances>> {
    override fun apply(throwable: Throwable): Single<UserAcceptances> =
        handler.handleSingleTrack(throwable)
}
