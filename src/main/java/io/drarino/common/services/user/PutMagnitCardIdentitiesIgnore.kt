/*
 * Discards a UserIdentities result by mapping it to Unit, so downstream code learns only that a
 * value arrived.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserIdentities
import io.reactivex.rxjava3.functions.Function

internal object PutMagnitCardIdentitiesIgnore : Function<UserIdentities, Unit> {

    override fun apply(it: UserIdentities) = Unit
}
