/*
 * Maps a successful email update to an OptionalError with a null message, whatever the returned
 * identities contain.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.network.entities.UserIdentities
import io.reactivex.rxjava3.functions.Function

internal object SetEmailSuccessMapper : Function<UserIdentities, OptionalError> {

    override fun apply(it: UserIdentities) = OptionalError(null)
}
