/*
 * Passes each error from the fuel-types request to ApiErrorHandler.handleSingleTrack and returns
 * its Single of the raw map, before any UserFuelTypes wrapping.
 */
package io.drarino.common.services.user

import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class GetUserFuelTypesErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<Map<String, List<String>>>> {
    override fun apply(throwable: Throwable): Single<Map<String, List<String>>> =
        handler.handleSingleTrack(throwable)
}
