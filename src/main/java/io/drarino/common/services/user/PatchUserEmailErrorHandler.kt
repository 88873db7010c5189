/*
 * Passes a failure from the user email patch to the shared ApiErrorHandler and returns its
 * Single<UserIdentities> in place of the failed one.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class PatchUserEmailErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserIdentities>> {
    override fun apply(error: Throwable): Single<UserIdentities> {
        return handler.handleSingleTrack(error)
    }
}
