/*
 * Maps a completed add-card Unit result to OptionalError(null). A null description stands for
 * success.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.reactivex.rxjava3.functions.Function

internal object AddMagnitCardSuccess : Function<Unit, OptionalError> {
    override fun apply(unit: Unit): OptionalError =
        OptionalError(null)
}
