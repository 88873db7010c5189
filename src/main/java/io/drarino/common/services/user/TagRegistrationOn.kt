package io.drarino.common.services.user

import com.onesignal.OneSignal
import io.drarino.common.network.entities.UserIdentities
import io.reactivex.rxjava3.functions.Consumer

/**
 * Sets the registration tag on after the player id was patched.
 */
internal object TagRegistrationOn : Consumer<UserIdentities> {
    override fun accept(it: UserIdentities) {
        // Sends the string "true" rather than a boolean, because OneSignal tag values are strings.
        OneSignal.sendTag("registration", "true")
    }
}
