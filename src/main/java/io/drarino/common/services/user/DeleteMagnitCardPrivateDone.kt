package io.drarino.common.services.user

import io.drarino.common.network.entities.UserIdentities
import io.reactivex.rxjava3.functions.Function

/**
 * Reduces a UserIdentities result to Unit.
 */
internal object DeleteMagnitCardPrivateDone : Function<UserIdentities, Unit> {
    // The identities are dropped; only completion is passed on.
    override fun apply(identities: UserIdentities) {}
}
