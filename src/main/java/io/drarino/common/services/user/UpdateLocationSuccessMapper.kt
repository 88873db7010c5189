/*
 * Maps a successful location update to an OptionalError with a null message, ignoring the returned
 * settings.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.network.entities.UserSettings
import io.reactivex.rxjava3.functions.Function

internal object UpdateLocationSuccessMapper : Function<UserSettings, OptionalError> {

    override fun apply(it: UserSettings) = OptionalError(null)
}
