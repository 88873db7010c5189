/*
 * Combining function for the four-way combineLatest in UpdateUserObservableMapper. It drops
 * identities, bindings, storage and vouchers and returns Unit, so the merged stream only signals
 * that one of the four sources emitted.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserVoucherList
import io.reactivex.rxjava3.functions.Function4

internal object UpdateUserValuesCombiner : Function4<UserIdentities, UserCardBindings, UserFuelStorage, UserVoucherList, Unit> { // ignore them

    override fun apply(
        identities: UserIdentities,
        bindings: UserCardBindings,
        storage: UserFuelStorage,
        list: UserVoucherList
    ) = Unit
}
