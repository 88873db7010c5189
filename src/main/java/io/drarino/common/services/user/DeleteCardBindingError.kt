/*
 * Converts a failure from deleting a card binding into an OptionalError value, so the error
 * reaches subscribers as data.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.helpers.TurboException
import io.reactivex.rxjava3.functions.Function

internal object DeleteCardBindingError : Function<Throwable, OptionalError> {

    override fun apply(throwable : Throwable): OptionalError =
        if (throwable is TurboException) {
            OptionalError(throwable.apiErrorDescription)
        } else {
            OptionalError(throwable.message ?: "unknown")
        }
}
