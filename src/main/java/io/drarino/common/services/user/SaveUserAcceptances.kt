/*
 * Writes each received UserAcceptances into the shared preferences holder, replacing the previous
 * value, as an RxJava side effect on the stream.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserAcceptances
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserAcceptances : Consumer<UserAcceptances> {
    override fun accept(acceptances: UserAcceptances) {
        Model.shared.preferences.userAcceptances.value = acceptances
    }
}
