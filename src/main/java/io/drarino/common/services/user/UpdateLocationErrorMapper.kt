/*
 * Wraps a failed location update in OptionalError. A TurboException gives its API error
 * description. Any other throwable gives its message, or "unknown" when the message is null.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.helpers.TurboException
import io.reactivex.rxjava3.functions.Function

internal object UpdateLocationErrorMapper : Function<Throwable, OptionalError> {

    override fun apply(throwable: Throwable) = if (throwable is TurboException) {
        OptionalError(throwable.apiErrorDescription)
    } else {
        OptionalError(throwable.message ?: "unknown")
    }
}
