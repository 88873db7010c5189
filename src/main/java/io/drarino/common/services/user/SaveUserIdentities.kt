/*
 * Stores received UserIdentities in shared preferences and also updates the separate card
 * preference from those same identities.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.magnitCard
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserIdentities : Consumer<UserIdentities> {
    override fun accept(identities: UserIdentities) {
        Model.shared.preferences.userIdentities.value = identities
        // The card value comes from the magnitCard extension on the identities just stored, so
        // both preferences stay in step after each emission.
        Model.shared.preferences.userMagnitCard.value = identities.magnitCard
    }
}
