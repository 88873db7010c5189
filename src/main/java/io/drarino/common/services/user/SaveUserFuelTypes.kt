/*
 * Takes the raw fuel-types map, keyed by string with string lists, wraps it in UserFuelTypes, and
 * stores the result in shared preferences.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelTypes
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserFuelTypes : Consumer<Map<String, List<String>>> {
    override fun accept(types: Map<String, List<String>>) {
        Model.shared.preferences.userFuelTypes.value = UserFuelTypes(types)
    }
}
