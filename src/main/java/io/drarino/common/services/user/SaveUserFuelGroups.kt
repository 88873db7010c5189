/*
 * Writes each received UserFuelGroups into the shared preferences holder, replacing the previous
 * value, as an RxJava side effect on the stream.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelGroups
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserFuelGroups : Consumer<UserFuelGroups> {
    override fun accept(groups: UserFuelGroups) {
        Model.shared.preferences.userFuelGroups.value = groups
    }
}
