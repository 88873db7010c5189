package io.drarino.common.services.user

import com.onesignal.OneSignal
import io.reactivex.rxjava3.functions.Consumer

/**
 * Sets the registration tag off in case patching the player id failed.
 */
internal object TagRegistrationOff : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // The error itself is ignored, and any failure marks registration as false.
        OneSignal.sendTag("registration", "false")
    }
}
