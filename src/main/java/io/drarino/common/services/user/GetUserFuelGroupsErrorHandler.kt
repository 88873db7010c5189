/*
 * Passes each error from the fuel-groups request to the shared ApiErrorHandler through
 * handleSingleTrack and returns the resulting Single<UserFuelGroups>.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class GetUserFuelGroupsErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserFuelGroups>> {
    override fun apply(throwable: Throwable): Single<UserFuelGroups> =
        handler.handleSingleTrack(throwable)
}
