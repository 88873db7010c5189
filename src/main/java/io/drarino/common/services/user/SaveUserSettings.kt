/*
 * Writes each received UserSettings into the shared preferences holder, replacing the previously
 * stored value.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserSettings
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserSettings : Consumer<UserSettings> {
    override fun accept(it: UserSettings) {
        Model.shared.preferences.userSettings.value = it
    }
}
