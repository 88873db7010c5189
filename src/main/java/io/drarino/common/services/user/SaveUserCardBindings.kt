/*
 * Writes each received UserCardBindings into the shared preferences holder, replacing the previous
 * value, as an RxJava side effect on the stream.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserCardBindings
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserCardBindings : Consumer<UserCardBindings> {
    override fun accept(bindings: UserCardBindings) {
        Model.shared.preferences.userCardBindings.value = bindings
    }
}
