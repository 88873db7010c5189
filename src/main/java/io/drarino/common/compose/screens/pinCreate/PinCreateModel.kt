/*
 * Declares the state and callbacks that the PIN-creation content reads, with a factory that keeps
 * the implementation hidden behind the interface.
 */
package io.drarino.common.compose.screens.pinCreate

internal interface PinCreateModel {

    companion object {
        fun create(
            onPinChanged: (String) -> Unit,
            onPinSubmit: () -> Unit
        ): PinCreateModel = PinCreateModelImpl(
            onPinChanged = onPinChanged,
            onPinSubmit = onPinSubmit
        )
    }

    val header: String
    val message: String
    var button: String
    val onPinChanged: (String) -> Unit
    val onPinSubmit: () -> Unit

    /**
     * The pin and button-enabled values are mutable so that the owning screen can update them from
     * its callbacks.
     */
    var pin: String
    var isButtonEnabled: Boolean
}
