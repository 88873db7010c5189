package io.drarino.common.services.user

import io.drarino.common.network.entities.UserAcceptances
import io.reactivex.rxjava3.functions.Function

/**
 * Return the empty user acceptances in case there was an error during
 * acceptances fetching.
 */
internal object EmptyAcceptances : Function<Throwable, UserAcceptances> {
    /**
     * Errors of every type are swallowed, so the acceptances source still emits a value.
     */
    override fun apply(throwable: Throwable) = UserAcceptances()
}
