/*
 * Writes each received UserFuelStorage into the shared preferences holder, replacing the previous
 * value, as an RxJava side effect on the stream.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelStorage
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserFuelStorage : Consumer<UserFuelStorage> {
    override fun accept(storage: UserFuelStorage) {
        Model.shared.preferences.userFuelStorage.value = storage
    }
}
