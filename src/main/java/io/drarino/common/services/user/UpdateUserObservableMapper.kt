/*
 * Ignores the incoming UserIdentities and switches to one stream built from the four user
 * observables given at construction. That stream emits Unit through UpdateUserValuesCombiner.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserVoucherList
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal class UpdateUserObservableMapper(
    private val userIdentities: Observable<UserIdentities>,
    private val userCardBindings: Observable<UserCardBindings>,
    private val userFuelStorage: Observable<UserFuelStorage>,
    private val vouchers: Observable<UserVoucherList>
) : Function<UserIdentities, ObservableSource<out Unit>> {

    /**
     * combineLatest emits nothing until each of the four sources has emitted at least once. After
     * that it emits one Unit per emission from any source, and an error from any source ends the
     * stream.
     */
    override fun apply(it: UserIdentities) = Observable.combineLatest(
        userIdentities,
        userCardBindings,
        userFuelStorage,
        vouchers,
        UpdateUserValuesCombiner
    )
}
