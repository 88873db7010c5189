/*
 * Produces an OptionalError holding null, the no-error result once an acceptance post succeeds.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.reactivex.rxjava3.functions.Function

/**
 * Return empty acceptance result.
 */
internal object EmptyAcceptanceResult : Function<Unit, OptionalError> {
    override fun apply(it: Unit) = OptionalError(null)
}
