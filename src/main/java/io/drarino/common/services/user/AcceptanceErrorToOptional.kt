package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.helpers.TurboException
import io.reactivex.rxjava3.functions.Function

/**
 * Transform error type into optional in case of acceptance posting error.
 */
internal object AcceptanceErrorToOptional : Function<Throwable, OptionalError> {
    /**
     * API errors keep their description. Other errors use their message, or "unknown" when that is
     * null.
     */
    override fun apply(throwable: Throwable): OptionalError = when (throwable) {
        is TurboException -> OptionalError(throwable.apiErrorDescription)
        else -> OptionalError(throwable.message ?: "unknown")
    }
}
