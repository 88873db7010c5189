/*
 * Repeats a storage refresh until the value moves away from a remembered one.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserFuelStorage
import io.reactivex.rxjava3.functions.Consumer

internal class UpdateStorageUntilChangedConsumer(
    private val oldValue: UserFuelStorage,
    private val service: UserService
) : Consumer<UserFuelStorage> {

    override fun accept(it: UserFuelStorage) {
        // An equal value (by equals) calls updateStorageUntilChanged again with the old value, and
        // a different value ends the repetition.
        if (oldValue == it) {
            service.updateStorageUntilChanged(oldValue)
        }
    }
}
