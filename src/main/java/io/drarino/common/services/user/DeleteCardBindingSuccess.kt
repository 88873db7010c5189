/*
 * Ignores the UserCardBindings returned by the delete call and emits OptionalError(null) to report
 * success. The bindings are not stored here.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.network.entities.UserCardBindings
import io.reactivex.rxjava3.functions.Function

internal object DeleteCardBindingSuccess : Function<UserCardBindings, OptionalError> {
    override fun apply(bindings: UserCardBindings): OptionalError =
        OptionalError(null)
}
