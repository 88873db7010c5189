/*
 * Maps received card bindings to Unit, keeping only the fact that the response arrived and
 * dropping its content.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserCardBindings
import io.reactivex.rxjava3.functions.Function

/**
 * Discards the received card bindings.
 */
internal object IgnoreCardBindings : Function<UserCardBindings, Unit> {
    override fun apply(it: UserCardBindings) = Unit
}
