/*
 * Switches the shared model to LOGGED_OUT whenever a Unit signal arrives.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.reactivex.rxjava3.functions.Consumer

/**
 * Set the logged out state.
 */
internal object SetLoggedOutState : Consumer<Unit> {
    /**
     * Unlike the error loggers, this sets the state without checking for UNSUPPORTED_VERSION.
     */
    override fun accept(it: Unit) {
        Model.shared.state.value = ModelState.LOGGED_OUT
    }
}
